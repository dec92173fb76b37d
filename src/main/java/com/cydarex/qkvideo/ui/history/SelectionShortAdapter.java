/*
 * Binds one short-drama history row from a DJXDrama: title, cover and an episode label built from
 * drama.index, so index 3 gives 第3集. The checkbox is hidden for these rows in every mode, and
 * setEditMode only stores its flag.
 */
package com.cydarex.qkvideo.ui.history;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;

import app.util.MediaUtils;

public class SelectionShortAdapter extends BaseQuickAdapter<DJXDrama, BaseViewHolder> {
    private boolean editMode = false;

    public SelectionShortAdapter(int layoutResId) {
        super(layoutResId);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void convert(@NonNull BaseViewHolder baseViewHolder, DJXDrama drama) {
        TextView userItemCurrentPlayIndex = baseViewHolder.itemView.findViewById(
                R.id.user_item_current_play_index
        );

        baseViewHolder.setText(R.id.user_item_title, drama.title);
        MediaUtils.getInstance().loadImage(
                drama.coverImage,
                baseViewHolder.getView(R.id.user_item_cover),
                baseViewHolder.itemView.getContext()
        );
        // Set to GONE regardless of mode, so short-drama rows never show a selection box.
        baseViewHolder.getView(R.id.user_item_checkbox).setVisibility(View.GONE);
        // index is shown as the episode number with no offset added.
        userItemCurrentPlayIndex.setText("第"+drama.index+"集");
        userItemCurrentPlayIndex.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

}
