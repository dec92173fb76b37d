/*
 * Wraps a RecyclerView row so adapters can fetch its child views by id, caching each lookup in a
 * SparseArray so findViewById normally runs once per id for this holder. It also carries a free
 * tag and reports the row's layout position as its holder position.
 */
package com.renvivel.viewgroup.dynamicview;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import sdk.base.widget.scheme.HolderView;

public class DynamicViewHolder extends RecyclerView.ViewHolder implements HolderView {

    private final SparseArray<View> viewCache = new SparseArray<>();

    public DynamicViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getHolderPosition() {
        return getLayoutPosition();
    }

    @Override
    public View getConvertView() {
        return itemView;
    }

    private Object tag;

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public <T extends View> T getView(int viewId) {
        // A lookup that finds nothing stores null, and get returns null again next time, so that
        // id is searched on every call.
        View view = viewCache.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewCache.put(viewId,view);
        }
        return (T) view;
    }
}
