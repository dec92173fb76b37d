/*
 * Binds each card of the horizontal watch-history strip: the title, a two-line description built
 * from the last watched episode index and the total episode count, and the cover image loaded into
 * the card with Glide.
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

public class DramaHomeHistoryAdapter extends BaseQuickAdapter<DJXDrama, BaseViewHolder> {
    public DramaHomeHistoryAdapter(int resourceId, @Nullable List<DJXDrama> data) {
        super(resourceId, data);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, DJXDrama item) {
        helper.setText(R.id.tv_title, item.title);

        // For index 3 and total 60, the text reads 观看至第3集, then a line break, then 60集全.
        helper.setText(R.id.tv_desc, "观看至第" + item.index + "集" + "\n" + item.total + "集全");
        ImageView imageView = helper.getView(R.id.image);
        Glide.with(imageView.getContext()).load(item.coverImage).into(imageView);
    }
}
