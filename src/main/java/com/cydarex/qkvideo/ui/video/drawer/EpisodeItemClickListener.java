/*
 * Handles a tap on an episode cell. Without the storage permission group it requests it and leaves
 * the rest to StoragePermissionCallback; otherwise it calls the fragment's processEpisodeClick
 * with the view, index and the offset fixed at construction.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.annotation.SuppressLint;
import android.view.View;

import com.blankj.utilcode.util.PermissionUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class EpisodeItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    final VideoDownloadFragment fragment;
    final int offsetY;

    public EpisodeItemClickListener(VideoDownloadFragment fragment, int offsetY) {
        this.fragment = fragment;
        this.offsetY = offsetY;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public synchronized void onItemClick(BaseQuickAdapter adapter, View v, int index) {

        if (!PermissionUtils.isGranted("STORAGE")) {
            PermissionUtils.permissionGroup("STORAGE")
                    .callback(new StoragePermissionCallback(this, v, index))
                    .request();
            // Returning here keeps the click from being processed twice once the permission is
            // granted.
            return;
        }
        fragment.processEpisodeClick(v, index, offsetY);
    }
}
