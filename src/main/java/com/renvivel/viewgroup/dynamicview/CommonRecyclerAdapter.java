/*
 * Base RecyclerView adapter that orders positions as headers, then data items, then footers.
 * Subclasses supply counts, view types, a layout id per type and bind hooks. Every bind, with or
 * without payloads, goes through bindViewHolderWithPayloads. It turns the adapter position into a
 * data index, calls the hooks and attaches click handlers where listeners are present. The
 * first-bound and last-content callbacks are raised from the same path.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter {

    /**
     * Read through getDataCount, which treats null as empty. The bind hooks receive the data
     * index, not the adapter position.
     */
    public List<T> items;
    public LayoutInflater inflater;

    public interface HeaderClickListener {

        void onHeaderClick(View view, int position);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ItemBindListener {
        void onItemBind(View view, int position);
    }

    /**
     * Listeners are checked at bind time; a view bound while its listener is null gets no click
     * handler from this class.
     */
    private HeaderClickListener headerClickListener;

    private ItemClickListener itemClickListener;

    private ItemBindListener itemBindListener;

    /**
     * 装载数据
     */
    public CommonRecyclerAdapter(List<T> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return getDataCount() + getHeaderCount() + getFooterCount();
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Header and footer counts default to 0, so by default every position is a data position.
     */
    public int getHeaderCount() {
        return 0;
    }

    public int getFooterCount() {
        return 0;
    }

    public int getHeaderViewType(int position) {
        return 0; // 获取Header的ViewType
    }

    public int getDataViewType(int position) {
        return 0; // 获取Item的ViewType
    }

    public int getFooterViewType(int position) {
        return 0; // 获取Footer的ViewType
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 1 header, 3 items and 1 footer (5 positions): 0 is a header, 4 is a footer
        // since 4 > 5-1-1, and 1..3 map to data positions 0..2.
        if (position < getHeaderCount()) {
            return getHeaderViewType(position);
        } else if (position > getItemCount()-1-getFooterCount()) {
            return getFooterViewType(position);
        } else {
            return getDataViewType(position-getHeaderCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public DynamicViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Headers, data and footers all inflate through getLayoutId, so it must return a layout
        // for every type getItemViewType can return.
        View view = inflater.inflate(getLayoutId(viewType), parent, false);
        return new DynamicViewHolder(view);
    }

    /**
     * 布局id传递
     */
    @LayoutRes
    public abstract int getLayoutId(int viewType);

    public void onLastItemBound(){

    }

    public void onFirstItemBound(){

    }

    /**
     *  头部
     */
    public void onBindHeader(DynamicViewHolder holder, int posotion, List<Object> payloads) {

    }

    /**
     * 绑定item 数据
     */
    public void onBindItem(DynamicViewHolder holder, int position, T item) {

    }

    /**
     * item数据 绑定dataWithPayload
     */
    public void onBindItemWithPayloads(DynamicViewHolder holder, int position, T item, List<Object> payloads) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((DynamicViewHolder) holder, position);
    }

    public void onBindViewHolder(DynamicViewHolder holder, int position) {
        // A plain bind is handled as a bind with an empty payload list.
        bindViewHolderWithPayloads(holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindViewHolderWithPayloads((DynamicViewHolder)holder, position, payloads);
    }

    public void bindViewHolderWithPayloads(@NonNull DynamicViewHolder holder, int position,
                                           @NonNull List<Object> payloads) {
        if (position < getHeaderCount()) {
            // bind header view
            onBindHeader(holder, position, payloads);

            if (headerClickListener != null) {

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        // Uses the holder's position at click time, not the bind-time one, so the
                        // reported index follows later inserts or moves.
                        headerClickListener.onHeaderClick(holder.itemView, holder.getAdapterPosition());
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
            }
        } else if (position < getHeaderCount() + getDataCount()) {
            // bind data
            int realPosition = position - getHeaderCount();

            // Adapter position minus header count gives the data index, which equals realPosition
            // while the holder's position is current.
            if (itemBindListener != null) {
                // set bind view postion
                itemBindListener.onItemBind(holder.itemView, holder.getAdapterPosition()-getHeaderCount());
            }

            // Both hooks run on each data bind, the full bind first and then the payload one, so a
            // subclass overriding both does its work twice per bind.
            onBindItem(holder, realPosition, items.get(realPosition));
            onBindItemWithPayloads(holder, realPosition, items.get(realPosition), payloads);


            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition() - getHeaderCount());
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        // Position 0 may be a header or a data item. Footers get no bind hook but still reach
        // these checks.
        if (position == 0) {
            onFirstItemBound();
        }

        // set last listener
        if (position == getItemCount()-1-getFooterCount()) {
            // Matches the last non-footer position; for example, 1 header, 3 items and 1 footer
            // give 3. With no data it is the last header.
            onLastItemBound();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items shift.
        return position;
    }
}
