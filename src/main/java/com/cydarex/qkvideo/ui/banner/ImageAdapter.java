package com.cydarex.qkvideo.ui.banner;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import app.util.AdLoader;
import app.util.MediaUtils;

import java.util.List;

/**
 * Home focus banner: one page per album (wide picture and name). When the "banner" setting is 1,
 * requestAdIfEnabled appends one ad page after the albums, into which the banner ad is loaded.
 * <p>
 * The list is the drawer's own list (callers index it by banner position), so the ad page is an
 * entry of it too: the placeholder {@link #AD_ITEM}, shared by every adapter so a rebound banner
 * still knows it.
 */
public class ImageAdapter extends BannerAdapter<AlbumModel, RecyclerView.ViewHolder> {

    private static final int TYPE_ALBUM = 0;
    private static final int TYPE_AD = 1;

    /**
     * Placeholder entry of the ad page.
     */
    private static final AlbumModel AD_ITEM = new AlbumModel();

    private Banner banner;

    public ImageAdapter(List<AlbumModel> datas) {
        super(datas);
        // the banner's adapter keeps a copy of the list it is given; the drawer's own list is kept instead
        mDatas = datas;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    @Override
    public int getItemViewType(int position) {
        return getRealData(position) == AD_ITEM ? TYPE_AD : TYPE_ALBUM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(parent.getContext());
        // ViewPager2 pages must fill the pager.
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (viewType == TYPE_AD) {
            // The ad container takes the touches, so a tap on the ad page never reaches the
            // banner's album click listener.
            FrameLayout adContainer = new FrameLayout(parent.getContext());
            adContainer.setClickable(true);
            page.addView(adContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return new AdHolder(page, adContainer);
        }
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView titleView = new TextView(parent.getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setSingleLine(true);
        titleView.setShadowLayer(4, 0, 1, Color.BLACK);
        int padding = MediaUtils.dp2px(10, parent.getContext());
        titleView.setPadding(padding, padding, padding, padding * 2);
        page.addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return new AlbumHolder(page, imageView, titleView);
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, AlbumModel data, int position, int size) {
        if (holder instanceof AdHolder) {
            // Every bind of the ad page loads a fresh ad into it.
            ViewGroup adContainer = ((AdHolder) holder).adContainer;
            adContainer.removeAllViews();
            new AdLoader().loadBannerIfEnabled(adContainer);
            return;
        }
        AlbumHolder albumHolder = (AlbumHolder) holder;
        albumHolder.titleView.setText(data.getName());
        MediaUtils.getInstance().loadRoundedImage(data.getPicW(), albumHolder.imageView,
                albumHolder.imageView.getContext(), MediaUtils.dp2px(6, albumHolder.imageView.getContext()));
    }

    /**
     * Appends the ad page after the albums when the "banner" setting is 1 and no ad page is there
     * yet. The banner keeps its current page; its indicator is recounted.
     */
    public void requestAdIfEnabled() {
        Integer bannerEnabled = App.getWeakInstance().getSetting("banner");
        if (bannerEnabled == null || bannerEnabled != 1 || mDatas.contains(AD_ITEM)) {
            return;
        }
        runOutsidePageCallback(() -> {
            if (!mDatas.contains(AD_ITEM)) {
                mDatas.add(AD_ITEM);
                notifyDataSetChanged();
                if (banner != null) {
                    banner.setIndicatorPageChange();
                }
            }
        });
    }

    /**
     * Rebinds the last page, so an ad page there loads a new ad before it comes round again.
     */
    public void refreshLastItem() {
        runOutsidePageCallback(() -> {
            int last = getRealCount() - 1;
            for (int position = 0; last >= 0 && position < getItemCount(); position++) {
                if (getRealPosition(position) == last) {
                    notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Both are called from the banner's page-selected callback, which can run inside the pager's
     * scroll callback where the adapter may not notify changes; the change runs after it.
     */
    private void runOutsidePageCallback(Runnable change) {
        if (banner != null) {
            banner.post(change);
        } else {
            change.run();
        }
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView titleView;

        AlbumHolder(@NonNull FrameLayout itemView, ImageView imageView, TextView titleView) {
            super(itemView);
            this.imageView = imageView;
            this.titleView = titleView;
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        final ViewGroup adContainer;

        AdHolder(@NonNull FrameLayout itemView, ViewGroup adContainer) {
            super(itemView);
            this.adContainer = adContainer;
        }
    }
}
