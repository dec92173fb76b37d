/*
 * Feeds a RecyclerView with rows of two kinds, taken from a list of AuthorItemType. Items whose
 * type is 1 become a header with a title and a count; all others become episode tiles built from
 * the PlayEpisodesModel each one wraps. getItemViewType passes the item's type to
 * onCreateViewHolder, which picks the layout and holder, and onBindViewHolder casts the holder
 * back by the same type. The selected position, the count and the click listener are plain fields
 * read during binding, so a change to them shows only when rows are bound again.
 */
package com.cydarex.qkvideo.ui.album;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AuthorItemType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.DensityUtils;
import app.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {
    private  OnAlbumItemClickListener clickListener;
    private final int sidePadding = DensityUtils.dpToPx(4.0F);
    private final int bottomPadding = DensityUtils.dpToPx(10.0F);
    private int count = 0;
    private int selectedPosition = 0;
    public List<AuthorItemType> items = new ArrayList<>();

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // A full refresh rebinds every tile, so the previously selected tile goes through the else
        // branch and loses its mask and orange title.
        notifyDataSetChanged();
    }

    /**
     * Only stores the value; the header shows it on its next bind, such as one caused by setItems
     * or setSelectedPosition.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setItems(List<AuthorItemType> items) {
        // The list is kept by reference, not copied, and must not be null, since getItemCount
        // calls size on it.
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (getItemViewType(position) == 1) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.titleView.setText(R.string.video);
            h.countView.setText(String.valueOf(this.count));
        } else {
            PlayEpisodesModel item = (PlayEpisodesModel) items.get(position).getT();
            WideItemHolder itemHolder = (WideItemHolder) holder;
            // Padding alternates with the parity of the adapter position: position 1 gets
            // sidePadding (4 dp) on the right, position 2 on the left, and every tile keeps
            // bottomPadding (10 dp) below.
            if (position % 2 == 1) {
                itemHolder.itemView.setPadding(0, 0, sidePadding, bottomPadding);
            } else {
                itemHolder.itemView.setPadding(sidePadding, 0, 0, bottomPadding);
            }

            if (position == this.selectedPosition) {
                itemHolder.itemView.setElevation(1.0f);

                // Grows the tile from 100% to 115% of its size about its own centre over 1000 ms;
                // the raised elevation lets it draw over its neighbours.
                ScaleAnimation sa = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sa.setDuration(1000);
                itemHolder.itemView.setAnimation(sa);

                itemHolder.maskView.setVisibility(View.VISIBLE);
                itemHolder.titleText.setTextColor(DensityUtils.getColor(R.color.default_font_orange));
            } else {
                itemHolder.itemView.setElevation(0f);
                itemHolder.titleText.setTextColor(DensityUtils.getColor(R.color.default_font_black));
                itemHolder.maskView.setVisibility(View.GONE);
            }

            MediaUtils.getInstance().loadImage(item.getPicW(),itemHolder.coverImage,itemHolder.coverImage.getContext());
            itemHolder.titleText.setText(item.getName());
            // getDuration is parsed as whole seconds and converted to milliseconds, so "90" is
            // passed as 90000; a non-numeric or null string makes parseInt throw.
            itemHolder.updateText.setText(MediaUtils.formatDuration(Integer.parseInt(item.getDuration())*1000));
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    // position is the value captured at bind time; clickListener has no null
                    // check, so setOnAlbumItemClickListener must be called before any tile can be
                    // tapped.
                    clickListener.onItemClick(position);
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 1 matches the header check in onBindViewHolder and every other type gets a tile
        // holder, so the two methods must agree on this value.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album,null);
            return new HeaderViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.box_instant_item_wide,null);
            return new WideItemHolder(view);
        }
    }

    public void setOnAlbumItemClickListener(OnAlbumItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnAlbumItemClickListener {
        void onItemClick(int position);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView countView;

        public HeaderViewHolder(@NonNull View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_title);
            countView = v.findViewById(R.id.tv_num);
        }
    }

    public static class WideItemHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;
        public TextView titleText, updateText;
        public CardView cardCover;
        public View maskView;

        public WideItemHolder(@NonNull View v) {
            super(v);

            cardCover = v.findViewById(R.id.rank_card_cover);
            coverImage = v.findViewById(R.id.item_album_cover);
            updateText = v.findViewById(R.id.item_album_update);
            titleText = v.findViewById(R.id.item_album_title);
            maskView = v.findViewById(R.id.ll_masking);
        }
    }
}
