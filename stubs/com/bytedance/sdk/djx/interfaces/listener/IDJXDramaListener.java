/*
 * Stand-in for the ByteDance short-drama SDK (DJX): events of the drama-detail widget. Every hook
 * does nothing by default; the app overrides the ones it needs. Maps carry "drama_id" (Long),
 * "title", "index" (Integer, 1-based episode), "total" (Integer), "status" (Integer),
 * "cover_image", "desc" and "type".
 */
package com.bytedance.sdk.djx.interfaces.listener;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public abstract class IDJXDramaListener {

    /** Before the widget loads its drama. */
    public void onDJXRequestStart(Map<String, Object> map) {
    }

    public void onDJXRequestSuccess(List<Map<String, Object>> list) {
    }

    public void onDJXRequestFail(int code, String msg, Map<String, Object> map) {
    }

    /** The pager moved to page {@code position} (0-based; episode = position + 1). */
    public void onDJXPageChange(int position, Map<String, Object> map) {
    }

    public void onDJXVideoPlay(Map<String, Object> map) {
    }

    public void onDJXVideoPause(Map<String, Object> map) {
    }

    public void onDJXVideoContinue(Map<String, Object> map) {
    }

    /** The user left an episode that was showing. */
    public void onDJXVideoOver(Map<String, Object> map) {
    }

    public void onDJXVideoCompletion(Map<String, Object> map) {
    }

    public void onDJXSeekTo(int position, long time) {
    }

    public void onDJXClose() {
    }

    public void onDurationChange(long current) {
    }

    /** The widget shows a (new) drama. */
    public void onDramaSwitch(Map<String, Object> map) {
    }

    public void onRewardDialogShow(Map<String, Object> map) {
    }

    public void onUnlockDialogAction(String action, Map<String, Object> map) {
    }

    public void onDramaGalleryShow(Map<String, Object> map) {
    }

    public void onDramaGalleryClick(Map<String, Object> map) {
    }

    /** A view the widget puts at the bottom of each episode page; null for none. */
    public View createCustomView(ViewGroup container, Map<String, Object> map) {
        return null;
    }
}
