/*
 * Binds a SearchDramaModel search-result header: up to three drama slots, each with a cover, title
 * and type, plus a "more" view. A tap on the whole row goes through onClick, which passes the row
 * and its item to the listener from setListener. A tap on "more" calls that listener directly with
 * the "more" view and the item. A tap on a slot opens DramaApiDetailActivity for that slot's
 * drama, which is handed over through a static setter on the activity's companion rather than
 * through the intent. Slots are cleared and refilled on every bind, because rows are recycled.
 */
package app.ui.drama;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.SearchDramaModel;
import com.cydarex.qkvideo.ui.drama.DramaApiDetailActivity;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import app.ad.callback.ItemActionListener;
import app.util.MediaUtils;

import me.drakeet.multitype.ItemViewBinder;

@QAPMInstrumented
public class SearchDramaHeadAdapter extends ItemViewBinder<SearchDramaModel, SearchDramaHeadAdapter.SearchDramaHeadViewHolder> implements View.OnClickListener {
    /**
     * Read when a tap happens. The row-tap path checks it for null; the "more" path does not.
     */
    private ItemActionListener listener;

    public ItemActionListener getListener() {
        return listener;
    }

    @SuppressLint({"", "DefaultLocale"})
    @Override
    public void onBindViewHolder(@NonNull SearchDramaHeadViewHolder holder, @NonNull SearchDramaModel item) {
        // The item stored here is what onClick hands to the listener for a tap on the whole row.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
        // A new listener is set on each bind, so the "more" view always reports the item currently
        // bound to this row.
        SearchDramaHeadViewHolder.getMoreView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                // This path calls the listener without a null check, so setListener must be called
                // before the user can tap "more".
                listener.onItemAction(SearchDramaHeadViewHolder.getMoreView(holder), item);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // A recycled row keeps the slots of its last item, so those this item leaves empty are hidden
        SearchDramaHeadViewHolder.getDrama1(holder).setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps each hidden slot's space, so the filled slots stay in
        // fixed positions.
        SearchDramaHeadViewHolder.getDrama2(holder).setVisibility(View.INVISIBLE);
        SearchDramaHeadViewHolder.getDrama3(holder).setVisibility(View.INVISIBLE);
        // The list index selects the slot. A list of 2 fills slots 1 and 2 and leaves slot 3
        // hidden; an empty list leaves all three hidden. For a list of 5, indices 3 and 4 match no
        // case and are skipped.
        for (int i = 0; i < item.getList().size(); i++) {
            // Every list entry must be a DJXDrama; any other type throws ClassCastException here.
            DJXDrama drama = (DJXDrama) item.getList().get(i);
            switch (i) {
                case 0:
                    SearchDramaHeadViewHolder.getDrama1(holder).setVisibility(View.VISIBLE);
                    SearchDramaHeadViewHolder.getTitle1(holder).setText(drama.title);
                    SearchDramaHeadViewHolder.getDesc1(holder).setText(drama.type);
                    MediaUtils.getInstance().loadImage(drama.coverImage, SearchDramaHeadViewHolder.getCover1(holder), SearchDramaHeadViewHolder.getCover1(holder).getContext());
                    // Assigning a new listener replaces the one left by the previous item. The
                    // captured drama is this loop iteration's entry, so each slot opens its own
                    // drama.
                    SearchDramaHeadViewHolder.getDrama1(holder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QAPMActionInstrumentation.onClickEventEnter(view, this);
                            // The drama is passed through a static setter, so it must be set
                            // before startActivity.
                            DramaApiDetailActivity.Companion.setDrama(drama);
                            Intent intent = new Intent(view.getContext(), DramaApiDetailActivity.class);
                            intent.putExtra("ref", "");
                            view.getContext().startActivity(intent);
                            QAPMActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case 1:
                    // The second slot is filled and wired the same way as the first, from list
                    // index 1.
                    SearchDramaHeadViewHolder.getDrama2(holder).setVisibility(View.VISIBLE);
                    SearchDramaHeadViewHolder.getTitle2(holder).setText(drama.title);
                    SearchDramaHeadViewHolder.getDesc2(holder).setText(drama.type);
                    MediaUtils.getInstance().loadImage(drama.coverImage, SearchDramaHeadViewHolder.getCover2(holder), SearchDramaHeadViewHolder.getCover2(holder).getContext());
                    SearchDramaHeadViewHolder.getDrama2(holder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QAPMActionInstrumentation.onClickEventEnter(view, this);
                            DramaApiDetailActivity.Companion.setDrama(drama);
                            Intent intent = new Intent(view.getContext(), DramaApiDetailActivity.class);
                            intent.putExtra("ref", "");
                            view.getContext().startActivity(intent);
                            QAPMActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case 2:
                    // The third slot uses list index 2, the last index that has a slot.
                    SearchDramaHeadViewHolder.getDrama3(holder).setVisibility(View.VISIBLE);
                    SearchDramaHeadViewHolder.getTitle3(holder).setText(drama.title);
                    SearchDramaHeadViewHolder.getDesc3(holder).setText(drama.type);
                    MediaUtils.getInstance().loadImage(drama.coverImage, SearchDramaHeadViewHolder.getCover3(holder), SearchDramaHeadViewHolder.getCover3(holder).getContext());
                    SearchDramaHeadViewHolder.getDrama3(holder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QAPMActionInstrumentation.onClickEventEnter(view, this);
                            DramaApiDetailActivity.Companion.setDrama(drama);
                            Intent intent = new Intent(view.getContext(), DramaApiDetailActivity.class);
                            intent.putExtra("ref", "");
                            view.getContext().startActivity(intent);
                            QAPMActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
            }
        }
    }


    @NonNull
    @Override
    public SearchDramaHeadViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflates the three-slot header layout, unattached, so that RecyclerView can add it.
        return new SearchDramaHeadViewHolder(inflater.inflate(R.layout.box_search_drama_head, parent, false));
    }

    /**
     * Handles taps on the whole row and passes on the item stored in its tag.
     */
    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        if (listener != null) {
            listener.onItemAction(v, v.getTag());
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the views of the three slots and the "more" view when the row is inflated. The fields
     * are private and are reached only through the static getters below.
     */
    public static class SearchDramaHeadViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout drama1;
        private ImageView cover1;
        private TextView title1;
        private TextView desc1;
        private LinearLayout drama2;
        private ImageView cover2;
        private TextView title2;
        private TextView desc2;
        private LinearLayout drama3;
        private ImageView cover3;
        private TextView title3;
        private TextView desc3;
        private TextView moreView;

        public SearchDramaHeadViewHolder(@NonNull View itemView) {
            super(itemView);
            moreView = itemView.findViewById(R.id.tv_more);
            cover1 = itemView.findViewById(R.id.image_cover_1);
            title1 = itemView.findViewById(R.id.tv_title_1);
            desc1 = itemView.findViewById(R.id.tv_desc_1);
            drama1 = itemView.findViewById(R.id.ll_drama_1);
            cover2 = itemView.findViewById(R.id.image_cover_2);
            title2 = itemView.findViewById(R.id.tv_title_2);
            desc2 = itemView.findViewById(R.id.tv_desc_2);
            drama2 = itemView.findViewById(R.id.ll_drama_2);
            cover3 = itemView.findViewById(R.id.image_cover_3);
            title3 = itemView.findViewById(R.id.tv_title_3);
            desc3 = itemView.findViewById(R.id.tv_desc_3);
            drama3 = itemView.findViewById(R.id.ll_drama_3);
        }

        /**
         * Each getter takes the holder as an argument and returns its cached view. The binder
         * depends on these getters because the fields are private.
         */
        public static TextView getMoreView(SearchDramaHeadViewHolder holder) {
            return holder.moreView;
        }

        public static LinearLayout getDrama3(SearchDramaHeadViewHolder holder) {
            return holder.drama3;
        }

        public static TextView getTitle3(SearchDramaHeadViewHolder holder) {
            return holder.title3;
        }

        public static TextView getDesc3(SearchDramaHeadViewHolder holder) {
            return holder.desc3;
        }

        public static ImageView getCover3(SearchDramaHeadViewHolder holder) {
            return holder.cover3;
        }

        public static LinearLayout getDrama1(SearchDramaHeadViewHolder holder) {
            return holder.drama1;
        }

        public static TextView getTitle1(SearchDramaHeadViewHolder holder) {
            return holder.title1;
        }

        public static TextView getDesc1(SearchDramaHeadViewHolder holder) {
            return holder.desc1;
        }

        public static ImageView getCover1(SearchDramaHeadViewHolder holder) {
            return holder.cover1;
        }

        public static LinearLayout getDrama2(SearchDramaHeadViewHolder holder) {
            return holder.drama2;
        }

        public static TextView getTitle2(SearchDramaHeadViewHolder holder) {
            return holder.title2;
        }

        public static TextView getDesc2(SearchDramaHeadViewHolder holder) {
            return holder.desc2;
        }

        public static ImageView getCover2(SearchDramaHeadViewHolder holder) {
            return holder.cover2;
        }

    }

}
