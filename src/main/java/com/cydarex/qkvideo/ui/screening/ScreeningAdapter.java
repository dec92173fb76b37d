/*
 * Multi-type list for the screening page. Types 1–4 and 7 are filter rows built on the head
 * layout, type 5 is an album card and type 6 is a no-data placeholder. Each filter row holds a
 * horizontal ScreeningChildAdapter, and rows 1–4 use the four adapters passed to setChildAdapters.
 * filterValues holds the chosen value for each of those four rows and decides which chip is
 * highlighted. A chip click is reported through OnSelectListener with the chip position and the
 * row's view type.
 */
package com.cydarex.qkvideo.ui.screening;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.ScreeningItemType;

import app.album.ui.AlbumTextUtils;
import app.ui.badge.FreeTimeBadge;
import app.util.DensityUtils;
import app.util.MediaUtils;

import java.util.List;

public class ScreeningAdapter extends BaseMultiItemQuickAdapter<ScreeningItemType, BaseViewHolder> {
    private OnSelectListener listener;
    private List<ScreeningChildAdapter> childAdapters;
    /**
     * Index 0 to 3 holds the chosen value for row types 1 to 4. A replacement array passed to
     * setFilterValues needs at least four entries.
     */
    private String[] filterValues = {"", "", "", ""};

    public ScreeningAdapter(List<ScreeningItemType> data) {
        super(data);
        this.mData = data;
        addItemType(1, R.layout.box_screening_head);
        addItemType(2, R.layout.box_screening_head);
        addItemType(3, R.layout.box_screening_head);
        addItemType(4, R.layout.box_screening_head);
        addItemType(7, R.layout.box_screening_head);
        addItemType(5, R.layout.box_screening_body);
        addItemType(6, R.layout.box_screening_no_data);
    }

    private void bindChildList(BaseViewHolder helper, List<String> data) {
        RecyclerView childRecyclerView = helper.getView(R.id.recyclerView_child);
        ScreeningChildAdapter childAdapter = (ScreeningChildAdapter) childRecyclerView.getAdapter();

        // No row is bound until exactly four child adapters have been supplied.
        if (null == childAdapters || childAdapters.size() != 4) {
            return;
        }

        // A recycled row that already has an adapter only gets its highlighted chip recomputed. A
        // type 7 row returns here without any update.
        if (null != childAdapter) {
            int position = 0;
            switch (helper.getItemViewType()) {
                case 1:
                    position = data.indexOf(filterValues[0]);
                    break;
                case 2:
                    position = data.indexOf(filterValues[1]);
                    break;
                case 3:
                    position = data.indexOf(filterValues[2]);
                    break;
                case 4:
                    position = data.indexOf(filterValues[3]);
                    break;
                default:
                    return;
            }
            // indexOf gives -1 when the chosen value is not among the chips, and the first chip is
            // then highlighted. For example, a row whose value is not in data highlights index 0.
            childAdapter.setSelectedPosition(position != -1 ? position : 0);
            childAdapter.notifyDataSetChanged();
        } else {
            // On the first binding of a row, the row gets a horizontal layout and is given its
            // shared adapter by type. Rows 1–4 show the items their shared adapter already holds,
            // and data is used only to find the selected index. Type 7 gets a new adapter over
            // data.
            LinearLayoutManager layoutManager = new LinearLayoutManager(childRecyclerView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            childRecyclerView.setLayoutManager(layoutManager);
            int position = 0;
            switch (helper.getItemViewType()) {
                case 1:
                    position = data.indexOf(filterValues[0]);
                    childAdapter = childAdapters.get(0);
                    break;
                case 2:
                    position = data.indexOf(filterValues[1]);
                    childAdapter = childAdapters.get(1);
                    break;
                case 3:
                    position = data.indexOf(filterValues[2]);
                    childAdapter = childAdapters.get(2);
                    break;
                case 4:
                    position = data.indexOf(filterValues[3]);
                    childAdapter = childAdapters.get(3);
                    break;
                default:
                    childAdapter = new ScreeningChildAdapter(data);
            }
            childAdapter.setSelectedPosition(position != -1 ? position : 0);
            childAdapter.setOnItemClickListener(new ScreeningChildAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Forwards the chip index and the row's view type, so the listener must be set
                    // before any chip is tapped.
                    listener.onSelect(position, helper.getItemViewType());
                }
            });
            childRecyclerView.setAdapter(childAdapter);
        }
    }

    private void bindAlbumItem(@NonNull BaseViewHolder holder, AlbumModel albumModel) {
        ImageView imageView = holder.getView(R.id.image);
        MediaUtils m = new MediaUtils();
        // Loads the album picture with corners rounded to 4 dp.
        m.loadRoundedImage(albumModel.getPicH(), imageView, imageView.getContext(), DensityUtils.dp2px(imageView.getContext(), 4));
        TextView screening_item_text = holder.getView(R.id.screening_item_text);
        screening_item_text.setText(albumModel.getName());

        TextView tvUpdate = holder.getView(R.id.item_album_update);
        AlbumTextUtils.bindAlbumBadge(tvUpdate, albumModel);

        TextView tvTag = holder.getView(R.id.tv_tag);
        FreeTimeBadge.applyFreeTimeLabel(tvTag, albumModel);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, ScreeningItemType item) {
        switch (helper.getItemViewType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
                // Filter rows carry a List of strings in getT, and the cast is not checked.
                bindChildList(helper, (List<String>) item.getT()); //真实数据在t里面哦
                break;
            case 5:
                bindAlbumItem(helper, (AlbumModel) item.getT());
                break;
        }
    }

    public void setChildAdapters(List<ScreeningChildAdapter> childAdapters) {
        this.childAdapters = childAdapters;
    }


    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setFilterValues(String[] filterValues) {
        this.filterValues = filterValues;
        // Rebinds every row so that each filter row recomputes its highlighted chip from the new
        // values.
        notifyDataSetChanged();
    }

    public interface OnSelectListener {
        void onSelect(int position, int filterType);
    }
}
