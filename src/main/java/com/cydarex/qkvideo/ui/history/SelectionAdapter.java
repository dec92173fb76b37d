/*
 * Binds one watch-history row from an AlbumModel: title, cover, progress text and, in edit mode, a
 * checkbox showing whether the item is selected. Instant items whose current source is not media
 * type "2" are drawn from their current episode. All other items are drawn from the album itself,
 * with progress filled in by AlbumTextUtils.
 */
package com.cydarex.qkvideo.ui.history;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;

import app.album.ui.AlbumTextUtils;
import app.util.MediaUtils;

public class SelectionAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
    /**
     * Only convert reads this flag, so a change shows on a row once that row is bound again.
     */
    private boolean editMode = false;

    public SelectionAdapter(int layoutResId) {
        super(layoutResId);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, AlbumModel albumModel) {
        TextView userItemCurrentPlayIndex = baseViewHolder.itemView.findViewById(
                R.id.user_item_current_play_index
        );
        TextView userItemProcessTextView = baseViewHolder.itemView.findViewById(
                R.id.user_item_process
        );
        boolean shortVideo = false;
        // A missing play source counts as not short video.
        if (albumModel.getmCurrPlaySource() != null) {
            shortVideo = "2".equals(albumModel.getmCurrPlaySource().getMediaType());
        }
        if (albumModel.isInstant() && !shortVideo) {
            PlayEpisodesModel playEpisodes = albumModel.getmCurrPlayEpisodes();
            if (playEpisodes != null) {
                baseViewHolder.setText(R.id.user_item_title, playEpisodes.getName());
                // The duration is a string of seconds, scaled to milliseconds for formatDuration;
                // for example "90" becomes 90000. Integer.parseInt throws on text that is not a
                // whole number.
                if (playEpisodes.getDuration() != null) {
                    userItemProcessTextView.setText(
                            MediaUtils.formatDuration(Integer.parseInt(playEpisodes.getDuration()) * 1000)
                    );
                }

                MediaUtils.getInstance().loadImage(
                        playEpisodes.getPicW(),
                        baseViewHolder.getView(R.id.user_item_cover),
                        baseViewHolder.itemView.getContext()
                );
            }

        } else {
            // 视频播放历史返回的有播放进度
            baseViewHolder.setText(R.id.user_item_title, albumModel.getName());
            // Fills both the current-index view and the progress view from the album's stored
            // playback state.
            AlbumTextUtils.bindPlayProgress(
                    userItemCurrentPlayIndex,
                    userItemProcessTextView,
                    albumModel);
            MediaUtils.getInstance().loadImage(
                    albumModel.getPicW(),
                    baseViewHolder.getView(R.id.user_item_cover),
                    baseViewHolder.itemView.getContext()
            );
        }
        // The checkbox state is read from ismIsSelected on every bind. Outside edit mode the box
        // is set to GONE, so it takes no space.
        if (this.editMode) {
            baseViewHolder.getView(R.id.user_item_checkbox).setVisibility(View.VISIBLE);
            baseViewHolder.setChecked(R.id.user_item_checkbox, albumModel.ismIsSelected());
        } else {
            baseViewHolder.getView(R.id.user_item_checkbox).setVisibility(View.GONE);

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

}
