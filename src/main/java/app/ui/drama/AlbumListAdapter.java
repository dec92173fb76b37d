/*
 * Binds AlbumModel items into rows inflated from the rank-row layout of a multitype list. Each row
 * gets a title, an info line, score, director, actor, cover image and a free-time label. Every
 * bound row stores its item as the view tag and sends taps to this binder's single onClick, which
 * passes the view and that tag to the listener given to setListener. The listener is read at tap
 * time, so setting or replacing it later affects rows that are already bound; with none set, taps
 * are dropped.
 */
package app.ui.drama;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumAlbumVideoType;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import app.ad.callback.ItemActionListener;
import app.album.ui.AlbumTextUtils;
import app.ui.badge.FreeTimeBadge;
import app.util.MediaUtils;

import me.drakeet.multitype.ItemViewBinder;

@QAPMInstrumented
public class AlbumListAdapter extends ItemViewBinder<AlbumModel, AlbumListAdapter.AlbumListViewHolder> implements View.OnClickListener {
    /**
     * One listener shared by every row this binder binds; it stays null until setListener is
     * called.
     */
    private ItemActionListener listener;

    public ItemActionListener getListener() {
        return listener;
    }



    @SuppressLint({"", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull AlbumListViewHolder holder, @NonNull AlbumModel item) {
        // The shared onClick recovers the tapped item from this tag. Rebinding overwrites it, so a
        // recycled row always reports its current item.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
        holder.title.setText(item.getName());
        // The year, the video-type label and the area name are joined with "/". getVideoType must
        // hold a decimal integer string (for example "3" parses to 3); otherwise Integer.parseInt
        // throws NumberFormatException and the bind fails.
        holder.info.setText(
                AlbumTextUtils.joinNonBlank(
                        new String[]{item.getScreenYear(), EnumAlbumVideoType.getStringByValue(Integer.parseInt(item.getVideoType())), item.getAreaName()},
                        "/"
                )
        );
        holder.score.setText(AlbumTextUtils.formatScore(item.getScore(), ""));
        // The layout carries a rank icon, and this list never shows it.
        holder.hotIcon.setVisibility(View.GONE);
        // StringUtils.isSpace is true for null or whitespace-only text, so those names show an
        // empty line. The else branch clears the text so a recycled row does not keep the previous
        // item's director.
        if(!StringUtils.isSpace(item.getDirectorName())){
            holder.director.setText("" + item.getDirectorName());
        }else{
            holder.director.setText("");
        }

        if(!StringUtils.isSpace(item.getActorName())){
            holder.actor.setText("" + item.getActorName());
        }else{
            holder.actor.setText("");
        }

        // The cover is loaded from the item's picH URL into the row's ImageView, using the row's
        // context.
        MediaUtils.getInstance().loadImage(item.getPicH(), holder.cover, holder.itemView.getContext());
        // The free-time label on the tag view is decided by FreeTimeBadge from the item.
        FreeTimeBadge.applyFreeTimeLabel(holder.tag, item);
    }

    @NonNull
    @Override
    public AlbumListViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; attaching it here as
        // well would throw.
        return new AlbumListViewHolder(inflater.inflate(R.layout.box_rank_normal, parent, false));
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls bracket the dispatch, so the listener's work
        // falls inside the measured click.
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        if (this.listener != null) {
            listener.onItemAction(v, v.getTag());
        }
        QAPMActionInstrumentation.onClickEventExit();
    }


    /**
     * Caches every row view once per inflated row, so binding never repeats findViewById.
     */
    public static class AlbumListViewHolder extends RecyclerView.ViewHolder {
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
        public final TextView tag;

        public AlbumListViewHolder(@NonNull View itemView) {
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
            tag = itemView.findViewById(R.id.tv_tag);
        }
    }

}
