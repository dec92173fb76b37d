/*
 * Continues an episode tap after the storage permission request. When granted it makes the same
 * processEpisodeClick call the listener would have made, with the view and index saved from the
 * tap; when denied it shows PermissionDialog2 and a toast pointing to system settings.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.view.View;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

import app.dialog.PermissionDialog2;

/**
 * 存储权限回调
 */
public class StoragePermissionCallback implements PermissionUtils.SimpleCallback {
    final EpisodeItemClickListener listener;
    final View view;
    /**
     * Adapter index of the tapped episode, passed on as processEpisodeClick's index.
     */
    final int position;

    public StoragePermissionCallback(EpisodeItemClickListener listener, View view, int position) {
        this.listener = listener;
        this.view = view;
        this.position = position;
    }

    @Override
    public void onGranted() {
        // 权限获取成功,直接调用
        listener.fragment.processEpisodeClick(
                view,
                position,
                listener.offsetY
        );
    }

    @Override
    public void onDenied() {
        // 权限获取失败处理
        new PermissionDialog2(listener.fragment.getActivity()).show();
        ToastUtils.showShort("请前往系统设置页面打开储存权限");
    }

}
