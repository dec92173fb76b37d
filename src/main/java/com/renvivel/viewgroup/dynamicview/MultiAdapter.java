/*
 * Binds multiple-choice items into mgmi_multichoose_item rows, drawing each row's selection state
 * and forwarding row clicks. A selected row shows its left marker filled with strokeColor and gets
 * a 1 dp border in the same color. An unselected row hides the marker and gets a 1 dp opaque black
 * border. Clicks go to the listener set with setClickListener, which is looked up at click time.
 */
package com.renvivel.viewgroup.dynamicview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenix.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.DensityUtils;
import app.data.model.MultiChooseItem;

import java.util.List;

public class MultiAdapter extends CommonRecyclerAdapter<MultiChooseItem> {

    @Override
    public int getLayoutId(int type) {
        return R.layout.mgmi_multichoose_item;
    }

    private Context context;
    private int strokeColor;

    /**
     * Read through getItemClickListener when a row is clicked, so a listener set after binding
     * still receives clicks on rows bound earlier.
     */
    private MultiAdapter.ItemClickListener itemClickListener2;

    protected MultiAdapter(List<MultiChooseItem> data, Context context, int strokeColor) {
        super(data, context);
        this.context = context;
        this.strokeColor = strokeColor;
    }

    public void setClickListener(ItemClickListener listener) {
        itemClickListener2 = listener;
    }

    @Override
    public void onBindItemWithPayloads(final DynamicViewHolder holder, int position, final MultiChooseItem item, List<Object> payloads) {
        View left = holder.getView(R.id.left);
        LinearLayout ll_content = (LinearLayout) holder.getView(R.id.ll_content);
        TextView btn = (TextView) holder.getView(R.id.mgmi_id_title_text_2);
        if (btn != null) {
            btn.setText(item.getDisplayText());
        }

        // mutate() gives this row its own drawable state, so recoloring it does not change other
        // rows that share the same background resource.
        GradientDrawable drawableContent = ((GradientDrawable) ll_content.getBackground());
        if (drawableContent != null) {
            drawableContent.mutate();
            if (item.selected) {

                GradientDrawable drawableLeft = ((GradientDrawable) left.getBackground());
                if (drawableLeft != null) {
                    drawableLeft.mutate();
                    drawableLeft.setColor(strokeColor);
                }

                drawableContent.setStroke(DensityUtils.dp2px(ll_content.getContext(), 1), strokeColor);
                left.setVisibility(View.VISIBLE);
            } else {

                left.setVisibility(View.GONE);
                drawableContent.setStroke(DensityUtils.dp2px(ll_content.getContext(), 1), Color.parseColor("#ff" + "000000"));
            }
        }


        // The click listener is reattached on each bind, so a recycled row reports the item it
        // currently shows rather than the one it showed before.
        if (holder.getConvertView() != null) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    if (getItemClickListener(MultiAdapter.this) != null) {
                        getItemClickListener(MultiAdapter.this).onItemClick(item);
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    public static interface ItemClickListener {
        public void onItemClick(MultiChooseItem item);
    }

    /**
     * Static accessor the click handler uses to read the current listener of a given adapter.
     */
    public static ItemClickListener getItemClickListener(MultiAdapter adapter) {
        return adapter.itemClickListener2;
    }
}
