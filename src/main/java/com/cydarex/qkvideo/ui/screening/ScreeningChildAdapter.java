/*
 * Horizontal list of text chips with a single selected index. The selected chip gets orange text
 * on a white stroked background, and the others get black text on a transparent one. Tapping a
 * chip stores its index, reports it to the listener and redraws all chips so that only one stays
 * highlighted. The first and last chips get a 16 dp outer margin.
 */
package com.cydarex.qkvideo.ui.screening;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.DensityUtils;

import java.util.List;

public class ScreeningChildAdapter extends RecyclerView.Adapter {
    public List<String> items;
    public OnItemClickListener listener;
    /**
     * Not range-checked. Any value outside 0 to size-1 leaves no chip highlighted.
     */
    public int selectedPosition = 0;

    public ScreeningChildAdapter(List<String> items) {
        this.items = items;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.textView.setText(items.get(position));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemViewHolder.textView.getLayoutParams();
        // Margins are reset on every bind because holders are recycled between positions. With a
        // single item, the position 0 branch wins, so it gets only the start margin.
        if (position == 0) {
            params.setMarginStart(DensityUtils.dp2px(App.getWeakInstance().getContext(), 16));
            params.setMarginEnd(0);
        } else if (position == items.size() - 1) {
            params.setMarginStart(0);
            params.setMarginEnd(DensityUtils.dp2px(App.getWeakInstance().getContext(), 16));
        } else {
            params.setMarginStart(0);
            params.setMarginEnd(0);
        }
        // Setting the params again applies the changed margins to the view.
        itemViewHolder.textView.setLayoutParams(params);

        // 根据选中状态设置文本颜色
        if (position == selectedPosition) {
            itemViewHolder.textView.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
            itemViewHolder.textView.setBackgroundResource(R.drawable.xml_textview_bg_white_stroke);
        } else {
            itemViewHolder.textView.setTextColor(ColorUtils.getColor(R.color.default_font_black));
            itemViewHolder.textView.setBackgroundColor(Color.TRANSPARENT);
        }

        itemViewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View view) {
                // The tapped index is the position captured at bind time. The listener must be
                // set, and the full refresh removes the highlight from the chip selected before.
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                // 更新选中位置
                selectedPosition = position;
                // 回调选中位置并刷新列表
                listener.onItemClick(selectedPosition);
                notifyDataSetChanged();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated text_item layout must contain R.id.text, because ItemViewHolder looks it
        // up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, parent, false);
        return new ItemViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
    }
}
