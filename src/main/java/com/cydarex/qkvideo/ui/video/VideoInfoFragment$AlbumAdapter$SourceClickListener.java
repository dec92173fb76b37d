/*
 * Opens the play-source dialog when the source row is clicked and routes its selection callback
 * back through this listener. The fields capture the adapter, views and data of the bound row, so
 * a later selection updates those same views.
 */
package com.cydarex.qkvideo.ui.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.ui.video.dialog.VideoDetailSourceDialog;

import com.lxj.xpopup.XPopup;

import java.util.List;

public class VideoInfoFragment$AlbumAdapter$SourceClickListener implements View.OnClickListener {

    public final VideoInfoFragment.AlbumAdapter adapter;
    public final ImageView indicator;
    public final List sources;
    public final AlbumModel<?> album;
    public final TextView sourceText;
    public final ImageView logoView;
    public final ViewGroup anchorView;

    public VideoInfoFragment$AlbumAdapter$SourceClickListener(VideoInfoFragment.AlbumAdapter adapter, ImageView indicator,
            List sources, AlbumModel album, TextView sourceText, ImageView logoView, ViewGroup anchorView) {
        this.adapter = adapter;
        this.indicator = indicator;
        this.sources = sources;
        this.album = album;
        this.sourceText = sourceText;
        this.logoView = logoView;
        this.anchorView = anchorView;
    }

    @Override
    public void onClick(View v) {
        // The allLoaded flag and the selected indicator are set while the dialog is open;
        // SourceSelectListener.onDismiss resets both.
        VideoInfoFragment.AlbumAdapter.setAllLoaded(adapter, true);
        indicator.setSelected(true);
        VideoDetailSourceDialog sourceDialog = new VideoDetailSourceDialog(VideoInfoFragment.AlbumAdapter.getFragment(adapter).getContext(),
                sources, VideoInfoFragment.AlbumAdapter.getFragment(adapter));
        sourceDialog.setListener(new VideoInfoFragment$AlbumAdapter$SourceClickListener$SourceSelectListener(this));
        // The popup is anchored to anchorView, has no shadow background and does not take focus.
        new XPopup.Builder(VideoInfoFragment.AlbumAdapter.getFragment(adapter).getContext())
                .atView(anchorView)
                .hasShadowBg(Boolean.FALSE).isRequestFocus(false)
                .asCustom(sourceDialog).show();
    }
}
