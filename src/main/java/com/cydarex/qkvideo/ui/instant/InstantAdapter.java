/*
 * Backs a RecyclerView with two item types that share one layout. Type 1 shows only the ad
 * container. Type 2 shows an episode with its title, author, head image, cover and a blurred
 * background. Binding a type 2 row starts a preload of the episode URL through PreloadManager, and
 * detaching that row stops the preload. updateItems swaps in a new list and uses DiffCallback,
 * which matches rows by position and video id, so only changed rows are dispatched. The style
 * value passed to the constructor decides whether the album box is shown (2) or whether both the
 * box and the info block are hidden (1).
 */
package com.cydarex.qkvideo.ui.instant;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdItemType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;

import app.player.fx.PlayerFxController;
import app.util.MediaUtils;
import app.core.player.cache.PreloadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InstantAdapter extends BaseMultiItemQuickAdapter<AdItemType, BaseViewHolder> {

    private PlayerFxController helper;
    /**
     * Copy of the list last passed to updateItems, used as the old side of the next diff. It
     * starts empty, so the first updateItems reports every new row as an insertion.
     */
    private List<AdItemType> shownItems;
    private int style;
    /**
     * Used to look up a detached holder's item by position. updateItems keeps it pointing at the
     * latest list.
     */
    private List<AdItemType> items;

    public InstantAdapter(@Nullable List<AdItemType> data, int style) {
        super(data);
        this.style = style;
        // Both types inflate the same layout, and convert toggles which views are visible for each
        // type.
        addItemType(1, R.layout.fragment_instant_videoview);
        addItemType(2, R.layout.fragment_instant_videoview);
        shownItems = new ArrayList<>();
        items = data;
        initHelper();
    }

    private void initHelper() {
        helper = new PlayerFxController();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        final int type = holder.getItemViewType();
        // Only type 2 rows start a preload, so only they have one to stop.
        if (type == 2) {
            // Skips the lookup when the holder's position lies past the current list, for example
            // after updateItems has shortened it.
            if (items.size() > holder.getLayoutPosition()) {
                AdItemType adItemType = items.get(holder.getLayoutPosition());
                // Relies on type 2 rows carrying a PlayEpisodesModel.
                PlayEpisodesModel episode = (PlayEpisodesModel) adItemType.getT();
                if (episode != null && episode.getRealUrl() != null) {
                    PreloadManager.with(holder.itemView.getContext()).stop(episode.getRealUrl());
                }
            }
        }
    }

    public void updateItems(List<AdItemType> newItems) {
        // The diff is computed before shownItems is overwritten, because DiffCallback holds that
        // same list as its old side. Clearing it first would make every row look new.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(shownItems, newItems));
        shownItems.clear();
        shownItems.addAll(newItems);
        items = newItems;
        // mData is the adapter's backing list. It is replaced before dispatch so that rebound rows
        // read the new data.
        mData = newItems;
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AdItemType item) {
        // Stores the holder on its item view, so code that only has the view can get the holder
        // back.
        helper.itemView.setTag(helper);
        FrameLayout videoView = helper.getView(R.id.av_ad_view);
        MediaUtils.logDebug(BaseQuickAdapter.TAG, "convert be called");
        switch (helper.getItemViewType()) {
            case 1:
                videoView.setVisibility(View.VISIBLE);
                helper.getView(R.id.av_full_bottom_view).setVisibility(View.GONE);
                helper.getView(R.id.av_full_bg_view).setVisibility(View.GONE);
                helper.getView(R.id.ac_full_videoview).setVisibility(View.GONE);
                break;
            case 2:
                videoView.setVisibility(View.GONE);
                helper.getView(R.id.av_full_bottom_view).setVisibility(View.VISIBLE);
                helper.getView(R.id.av_full_bg_view).setVisibility(View.VISIBLE);
                helper.getView(R.id.ac_full_videoview).setVisibility(View.VISIBLE);
                PlayEpisodesModel episode = (PlayEpisodesModel) item.getT();
                // Logs the URL before the null check, so a missing URL still shows up in the log.
                MediaUtils.logDebug(BaseQuickAdapter.TAG, "开始预加载url:" + episode.getRealUrl());
                if (episode.getRealUrl() != null) {
                    // The row position is passed to PreloadManager along with the URL.
                    PreloadManager.with(helper.itemView.getContext()).preload(episode.getRealUrl(), helper.getLayoutPosition());
                }
                ((ExpandableTextView) helper.getView(R.id.av_full_title)).setContent(episode.getName());
                helper.setText(R.id.av_full_name, "@" + episode.getVideoName());
                ImageView videoCover = helper.getView(R.id.av_full_cover);
                ImageView bgBlurView = helper.getView(R.id.av_full_bg_view);
                // Tags the background view with the URL it is now bound to. The Glide callback
                // below compares against this tag to detect recycled views.
                bgBlurView.setTag(R.id.av_full_bg_view, episode.getRealUrl());
                ImageView headView = helper.getView(R.id.av_full_image_head);
                // In style 2 the album box appears only when the episode has a video with a
                // non-empty album id. In style 1 the box and the info block are always hidden. Any
                // other style leaves both as the layout or the recycled view left them.
                if (style == 2) {
                    if (episode.getVideo() != null && !episode.getVideo().getAlbumId().isEmpty()) {
                        helper.getView(R.id.view_immer_topositive).setVisibility(View.VISIBLE);
                        helper.setText(R.id.av_full_album_title, episode.getVideo().getName());
                        helper.setText(R.id.av_full_album_desc, episode.getVideo().getScreenYear() + "  " + episode.getVideo().getScore() + "分");
                        helper.addOnClickListener(R.id.view_immer_topositive);
                        helper.addOnClickListener(R.id.av_full_album_info); // VideoShortActivity opens the album from this box
                        MediaUtils.getInstance().loadImage(episode.getPicW(), videoCover, helper.itemView.getContext());
                    } else {
                        helper.getView(R.id.view_immer_topositive).setVisibility(View.GONE);
                    }
                } else if (style == 1) {
                    helper.getView(R.id.view_immer_topositive).setVisibility(View.GONE);
                    helper.getView(R.id.ll_info).setVisibility(View.GONE);
                }
                // Clicks on these children reach the adapter's child-click listener.
                helper.addOnClickListener(R.id.av_full_image_head);
                helper.addOnClickListener(R.id.av_full_btn_favorite);
                MediaUtils.getInstance().loadImageWithPlaceholder(episode.getAuthorIcon(), headView, helper.itemView.getContext(), 100, R.drawable.ic_default_head, R.drawable.ic_default_head);
                if (episode.getRealUrl() != null) {
                    // Glide decodes an image from the video URL, with a half-size thumbnail
                    // requested alongside it. The ready drawable is then loaded into the
                    // background view if that view is still bound to the same URL.
                    Glide.with(bgBlurView).load(episode.getRealUrl()).thumbnail(0.5f).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Drops the result if the view has meanwhile been rebound to another
                            // URL. For example, a row bound to URL A and recycled for URL B before
                            // A finishes has the tag B, so A's image is discarded instead of
                            // showing on B's row.
                            if (!Objects.equals(episode.getRealUrl(), bgBlurView.getTag(R.id.av_full_bg_view))) {
                                return;
                            }
                            Glide.with(bgBlurView).load(resource).into(bgBlurView);
                        }
                    });
                }
                break;
        }
    }

    public static class DiffCallback extends DiffUtil.Callback {

        private List<AdItemType> oldList;
        private List<AdItemType> newList;

        public DiffCallback(List<AdItemType> oldList, List<AdItemType> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }


        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows are matched by position alone, so a moved item is reported as a content change
            // and never as a move.
            return oldItemPosition == newItemPosition;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            AdItemType oldItem = oldList.get(oldItemPosition);
            AdItemType newItem = newList.get(newItemPosition);
            // Rows of different view types never count as having the same content.
            if (oldItem.getItemType() != newItem.getItemType()) {
                return false;
            }
            PlayEpisodesModel oldEpisode = (PlayEpisodesModel) oldItem.getT();
            PlayEpisodesModel newEpisode = (PlayEpisodesModel) newItem.getT();
            // If either side has no episode, the contents match only when both sides have none.
            if (oldEpisode == null || newEpisode == null) {
                return oldEpisode == newEpisode;
            }
            // Equal video ids count as unchanged content, so changes to other episode fields do
            // not cause a rebind.
            return Objects.equals(oldEpisode.getVideoId(), newEpisode.getVideoId());
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }
}
