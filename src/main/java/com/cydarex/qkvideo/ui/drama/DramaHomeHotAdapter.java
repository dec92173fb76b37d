/*
 * Binds each card of the three-column hot grid: the title, a description that joins the drama type
 * and total episode count with " · ", and the cover image loaded with Glide from the drama's cover
 * URL.
 */
package com.cydarex.qkvideo.ui.drama;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;

import java.util.List;

public class DramaHomeHotAdapter extends BaseQuickAdapter<DJXDrama, BaseViewHolder> {
    public DramaHomeHotAdapter(int resourceId, @Nullable List<DJXDrama> data) {
        super(resourceId, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, DJXDrama item) {
        helper.setText(R.id.tv_title, item.title);

        helper.setText(R.id.tv_desc, item.type + " · " + item.total + "集全");
        ImageView imageView = helper.getView(R.id.image);
        Glide.with(imageView.getContext()).load(item.coverImage).into(imageView);
    }
}
