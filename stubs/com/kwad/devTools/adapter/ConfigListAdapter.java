// Stand-in for the Kuaishou ad SDK debug tool (com.kwad.devTools.adapter.ConfigListAdapter): one
// row per type, its label, marked while selected; a tap goes to the listener. The list lays out
// top to bottom.
package com.kwad.devTools.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kwad.devTools.model.PosIdTypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * setData copies the list without notifying the RecyclerView. Rows are plain TextViews, and
 * selected ones get a check mark and orange text. A LinearLayoutManager is set only when the
 * RecyclerView has none.
 */
public class ConfigListAdapter extends RecyclerView.Adapter<ConfigListAdapter.Holder> {
    public OnItemClickListener listener;
    private final Context context;
    private final List<PosIdTypeItem> data = new ArrayList<>();

    public ConfigListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PosIdTypeItem> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final PosIdTypeItem item = data.get(position);
        holder.label.setText(item.selected ? "\u2713 " + item.label : item.label);
        holder.label.setTextColor(item.selected ? Color.rgb(0xFF, 0x66, 0x00) : Color.rgb(0x33, 0x33, 0x33));
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(PosIdTypeItem item);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;

        Holder(TextView itemView) {
            super(itemView);
            label = itemView;
        }
    }
}
