/*
 * Binds each AlbumModel to one row: cover image, title, an info line built from year, video type,
 * tags and actors joined with " / ", and a trimmed description.
 */
package com.cydarex.qkvideo.ui.topic;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumAlbumVideoType;

import app.album.ui.AlbumTextUtils;
import app.util.MediaUtils;

import java.util.List;

public class TopicAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {

    public TopicAdapter(int layoutResId, @Nullable List<AlbumModel> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AlbumModel item) {
        ImageView ivVideoIcon = helper.getView(R.id.topic_item_cover);
        // Loads the picH image into the cover, using the view's own context.
        MediaUtils.getInstance().loadImage(item.getPicH(), ivVideoIcon, ivVideoIcon.getContext());
        helper.setText(R.id.topic_item_title, item.getName());
        // The info line is filled only when videoType is non-empty and cleared otherwise. parseInt throws
        // NumberFormatException on non-numeric text.
        if (item.getVideoType().isEmpty() == false) {
            // The numeric videoType code is turned into its display text before being joined with
            // the other fields.
            String videoType = EnumAlbumVideoType.getStringByValue(Integer.parseInt(item.getVideoType()));
            String info = AlbumTextUtils.joinNonBlank(new String[]{item.getScreenYear(), videoType,
                    item.getTagsName(), item.getActorName()},
                    " / ");
            helper.setText(R.id.topic_item_info, info);
        } else {
            // Clearing the info line here stops a recycled row from keeping the previous album's
            // text.
            helper.setText(R.id.topic_item_info, "");
        }
        // trim is called directly on the description, so a null description throws here.
        helper.setText(R.id.topic_item_desc, item.getDescription().trim());
    }
}
