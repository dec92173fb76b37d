/*
 * Feeds the drama home list. Each DramaItemType carries an integer type code and a payload; the
 * constructor maps each code to a layout, and convert switches on the view type to bind the
 * payload. Watch history (1) and the hot grid (12) get nested RecyclerViews with their own
 * adapters. Their item clicks report an index event and open DramaApiDetailActivity after handing
 * the tapped drama to its Companion. Feed cards (8), section titles (7), the head card (14) and
 * the change button (13) are bound in place, while the other registered codes only inflate their
 * layout.
 */
package com.cydarex.qkvideo.ui.drama;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.DramaItemType;

import app.util.MediaUtils;
import app.dmp.report.DmpReporter;

import java.util.List;

public class DramaHomeAdapter extends BaseMultiItemQuickAdapter<DramaItemType, BaseViewHolder> {

    public DramaHomeAdapter(List<DramaItemType> data) {
        super(data);
        // Codes 2, 3, 5 and 6 share one box layout, and 8 and 10 share the feed card layout, so
        // convert tells these rows apart by code, not by layout.
        addItemType(1, R.layout.item_home_drama_history);
        addItemType(2, R.layout.box_home_nomal);
        addItemType(3, R.layout.box_home_nomal);
        addItemType(5, R.layout.box_home_nomal);
        addItemType(6, R.layout.box_home_nomal);

        addItemType(4, R.layout.box_home_feed);

        addItemType(7, R.layout.item_home_drama_title);
        addItemType(8, R.layout.item_home_drama_feed);
        addItemType(9, R.layout.box_home_item_high);
        addItemType(10, R.layout.item_home_drama_feed);
        addItemType(11, R.layout.box_home_item_ad);
        addItemType(12, R.layout.item_home_drama_hot);
        addItemType(14, R.layout.box_home_item_drama_head);
        addItemType(13, R.layout.box_home_item_drama_change);
    }

    /**
     * Runs on every bind of a history row and gives the nested list a new horizontal layout
     * manager and a new DramaHomeHistoryAdapter over the given list, so a rebound row shows the
     * latest list passed in.
     */
    private void loadHistory(BaseViewHolder helper, List<DJXDrama> dramas) {
        RecyclerView recyclerView = helper.getView(R.id.recyclerView_drama_history);
        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        BaseQuickAdapter<DJXDrama, BaseViewHolder> itemAdapter = new DramaHomeHistoryAdapter(R.layout.item_drama_history, dramas);
        itemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The position indexes the captured dramas list, which is the same list the nested
                // adapter was built with.
                DJXDrama drama = dramas.get(position);
                DmpReporter.reportDrawerIndexEvent(1, "index",
                        "剧场",
                        "你正在追",
                        drama.title,
                        drama.id + "",
                        "短剧",
                        "csj",
                        "");
                // The drama is set on the Companion before the start, so it is already in place
                // when the detail activity is launched.
                DramaApiDetailActivity.Companion.setDrama(drama);
                Intent intent = new Intent(view.getContext(), DramaApiDetailActivity.class);
                view.getContext().startActivity(intent);
            }
        });
        recyclerView.setAdapter(itemAdapter);
    }

    /**
     * Builds the three-column hot grid inside a row; the nested view id is the same one the
     * history layout uses.
     */
    private void loadHotGrid(BaseViewHolder helper, List<DJXDrama> dramas) {
        RecyclerView recyclerView = helper.getView(R.id.recyclerView_drama_history);
        // Decorations left from earlier binds of a reused holder are removed first; otherwise each
        // bind would stack another set of offsets.
        for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
            int position = i;
            recyclerView.removeItemDecorationAt(position);
        }
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                int padding = 3;
                padding = ConvertUtils.dp2px(padding);
                int edgpadding = ConvertUtils.dp2px(6);
                // The column is the position mod 3. For example, position 3 gives 0, so left 0 and
                // right 6dp; position 4 gives 1, so 3dp each side; position 5 gives 2, so left 6dp
                // and right 0. The outer edges stay flush, and each gap between columns adds up to
                // 9dp (6 plus 3).
                int mode = itemPosition % 3;
                if (mode == 0) {
                    outRect.left = 0;
                    outRect.right = edgpadding;
                } else if (mode == 2) {
                    outRect.left = edgpadding;
                    outRect.right = 0;
                } else {
                    outRect.left = padding;
                    outRect.right = padding;
                }
            }
        });
        GridLayoutManager manager = new GridLayoutManager(recyclerView.getContext(), 3);
        recyclerView.setLayoutManager(manager);
        BaseQuickAdapter<DJXDrama, BaseViewHolder> itemAdapter = new DramaHomeHotAdapter(R.layout.item_drama_hot, dramas);
        itemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                DJXDrama drama = dramas.get(position);
                DmpReporter.reportDrawerIndexEvent(1, "index",
                        "剧场",
                        "热门短剧",
                        drama.title,
                        drama.id + "",
                        "短剧",
                        "csj",
                        "");
                DramaApiDetailActivity.Companion.setDrama(drama);
                Intent intent = new Intent(view.getContext(), DramaApiDetailActivity.class);
                view.getContext().startActivity(intent);
            }
        });
        recyclerView.setAdapter(itemAdapter);
    }

    /**
     * The description joins the drama type and the episode count; for example, total 80 ends the
     * text with "80集全".
     */
    private void bindFeed(BaseViewHolder helper, DJXDrama item) {
        helper.setText(R.id.tv_title, item.title);
        helper.setText(R.id.tv_desc, item.type + " · " + item.total + "集全");

        ImageView imageView = helper.getView(R.id.image);
        MediaUtils.getInstance().loadRoundedImage(item.coverImage, imageView, imageView.getContext(), 8);
    }

    private void bindTitle(BaseViewHolder helper, String name) {
        helper.setText(R.id.item_drawer_title, name);
    }

    private void bindChangeButton(BaseViewHolder helper, Object dramas) {
        helper.itemView.setTag(helper);
    }

    private void bindHead(BaseViewHolder helper, DJXDrama drama) {
        helper.itemView.setTag(helper);
        helper.setText(R.id.tv_title, drama.title);
        helper.setText(R.id.tv_type, drama.type);
        helper.setText(R.id.tv_desc, drama.desc);
        ImageView imageView = helper.getView(R.id.image_cover);
        MediaUtils.getInstance().loadImage(drama.coverImage, imageView, helper.itemView.getContext());
    }

    /**
     * The payload cast must match the type code: a List of DJXDrama for 1 and 12, one DJXDrama for
     * 8 and 14, and a String for 7. A mismatch throws ClassCastException at bind time. Codes with
     * no case keep their inflated layout as it is.
     */
    @Override
    public void convert(@NonNull BaseViewHolder helper, DramaItemType item) {

        // 1: watch history, 12: hot grid, 13: change button, 8: feed item, 7: section title, 14: hot head
        switch (helper.getItemViewType()) {

            case 1:
                loadHistory(helper, (List<DJXDrama>) item.getT());
                break;
            case 12:
                loadHotGrid(helper, (List<DJXDrama>) item.getT());
                break;
            case 13:
                bindChangeButton(helper, (Object) item.getT());
                break;
            case 8:
                bindFeed(helper, (DJXDrama) item.getT());
                break;
            case 7:
                bindTitle(helper, (String) item.getT());
                break;
            case 14:
                bindHead(helper, (DJXDrama) item.getT());
                break;
        }
    }
}
