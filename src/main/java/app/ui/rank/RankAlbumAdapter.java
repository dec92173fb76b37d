/*
 * Binds AlbumModel items into ranked rows. A row's adapter position picks a top-ten badge, and
 * rows from position 10 on have none. Each row also shows a "/"-joined info line, director, actor,
 * score, an update badge from AlbumTextUtils and the cover. Only the box view is made clickable.
 * It carries the item as its tag, and onClick passes the clicked view unchanged to the
 * View.OnClickListener set through the chainable setClickListener, so the receiver must read the
 * item from that view's tag.
 */
package app.ui.rank;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumVideoType;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import app.album.ui.AlbumTextUtils;
import app.util.MediaUtils;

import me.drakeet.multitype.ItemViewBinder;

@QAPMInstrumented
public class RankAlbumAdapter extends ItemViewBinder<AlbumModel, RankAlbumAdapter.RankAlbumViewHolder> implements View.OnClickListener {
    /**
     * Set through setClickListener and read on each tap; while it is null, taps do nothing.
     */
    private View.OnClickListener clickListener;

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @SuppressLint({"", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull RankAlbumViewHolder holder, @NonNull AlbumModel item) {
        // getPosition gives the holder's adapter position when the row is bound; it is used only
        // to choose the rank badge, so the badge matches the position at the last bind.
        final int position = getPosition(holder);
        // The listener and the tag go on the box view rather than itemView, so the view the
        // receiver gets is the box, and the item is found in its tag.
        RankAlbumViewHolder.getBox(holder).setOnClickListener(this);
        RankAlbumViewHolder.getBox(holder).setTag(item);
        holder.title.setText(item.getName());
        // The video type goes to EnumVideoType.getString as a raw string, without parsing it to an
        // integer.
        holder.info.setText(
                AlbumTextUtils.joinNonBlank(
                        new String[]{item.getScreenYear(), EnumVideoType.getString(item.getVideoType(), ""), item.getAreaName()},
                        "/"
                )
        );
        // The director and actor names must be non-null, because isEmpty is called on them
        // directly. A whitespace-only name such as " " counts as non-empty and is shown. The else
        // branches clear text left over from a recycled row.
        if (!item.getDirectorName().isEmpty()) {
            holder.director.setText("" + item.getDirectorName());
        } else {
            holder.director.setText("");
        }
        if (!item.getActorName().isEmpty()) {
            holder.actor.setText("" + item.getActorName());
        } else {
            holder.actor.setText("");
        }
        // The score text comes from AlbumTextUtils.formatScore.
        holder.score.setText(AlbumTextUtils.formatScore(item.getScore(), ""));

        // Positions 0 to 9 map to icon_rank_top_1 to icon_rank_top_10; for example, position 4
        // gets icon_rank_top_5. The image is set as the background, not the image source. Position
        // 10 and above hit the default, which hides the icon, so a recycled row never keeps an old
        // badge.
        switch (position) {
            case 0:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_1);
                break;
            case 1:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_2);
                break;
            case 2:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_3);
                break;
            case 3:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_4);
                break;
            case 4:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_5);
                break;
            case 5:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_6);
                break;
            case 6:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_7);
                break;
            case 7:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_8);
                break;
            case 8:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_9);
                break;
            case 9:
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.hotIcon.setBackgroundResource(R.drawable.icon_rank_top_10);
                break;
            default:
                holder.hotIcon.setVisibility(View.GONE);
                break;
        }
        // The update badge view is filled from the item by AlbumTextUtils.bindAlbumBadge.
        AlbumTextUtils.bindAlbumBadge(holder.update, item);
        // The cover is loaded from picH into the cover view with the row's context.
        MediaUtils.getInstance().loadImage(item.getPicH(), holder.cover, holder.itemView.getContext());
    }

    @NonNull
    @Override
    public RankAlbumViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new RankAlbumViewHolder(inflater.inflate(R.layout.box_rank_normal, parent, false));
    }

    /**
     * Returns this, so the setter can be chained when the binder is built, for example new
     * RankAlbumAdapter().setClickListener(l).
     */
    public RankAlbumAdapter setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // The clicked view is passed on unchanged; the item travels only in its tag.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Caches the row views once per inflation. The box view is private and is reached through
     * getBox, while the others are public final fields.
     */
    public static class RankAlbumViewHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final ImageView hotIcon;
        public final TextView title;
        public final TextView score;
        public final TextView info;
        public final TextView director;
        public final TextView actor;
        public final TextView desc;
        @NonNull
        private final View box;
        public final TextView update;

        public RankAlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.rank_item_cover);
            hotIcon = itemView.findViewById(R.id.rank_item_icon_hot);
            title = itemView.findViewById(R.id.rank_item_title);
            score = itemView.findViewById(R.id.rank_item_score);
            info = itemView.findViewById(R.id.rank_item_info);
            director = itemView.findViewById(R.id.rank_item_director);
            actor = itemView.findViewById(R.id.rank_item_actor);
            desc = itemView.findViewById(R.id.rank_item_desc);
            box = itemView.findViewById(R.id.rank_item_box);
            update = itemView.findViewById(R.id.rank_item_update);

        }

        /**
         * A static accessor that takes the holder as an argument, because box is private.
         */
        public static View getBox(RankAlbumViewHolder rankAlbumViewHolder) {
            return rankAlbumViewHolder.box;
        }
    }
}
