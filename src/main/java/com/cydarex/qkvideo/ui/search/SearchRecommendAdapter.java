/*
 * Fills a RecyclerView with trending search entries, showing at most six. Each entry has a name
 * and an optional badge whose text and background colors come from the data. Callers set the list
 * and the click listener. Tapping an entry passes its keyword, not its display name, to the
 * listener.
 */
package com.cydarex.qkvideo.ui.search;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.SearchHotBean;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.MediaUtils;

import java.util.List;

public class SearchRecommendAdapter extends RecyclerView.Adapter {

    private List<SearchHotBean> hotList;
    private RecommendClickListener listener;

    public void setHotList(List<SearchHotBean> hotList) {
        this.hotList = hotList;
    }

    @Override
    public int getItemCount() {
        // The row count is capped at 6 whatever the list size. Example: 9 entries show only the
        // first 6.
        if (hotList != null) {
            if (hotList.size() > 6) {
                return 6;
            }
            return hotList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchHotBean hot = hotList.get(position);

        RecommendViewHolder vh = (RecommendViewHolder) holder;

        vh.nameView.setText(hot.getName());

        // An empty badge name hides the badge with GONE, so it takes no space. Because the view is
        // recycled, a badge that is shown must be set visible again here.
        if (hot.getBadgeName().isEmpty()) {
            vh.badgeView.setVisibility(View.GONE);
        } else {
            vh.badgeView.setVisibility(View.VISIBLE);
            vh.badgeView.setText(hot.getBadgeName());
            if (hot.getBadgeFontColor() != null && !hot.getBadgeFontColor().isEmpty()) {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException for text it cannot parse. A null or empty value falls
                // back to white.
                vh.badgeView.setTextColor(Color.parseColor(hot.getBadgeFontColor()));
            } else {
                vh.badgeView.setTextColor(Color.WHITE);
            }

            // A 2 dp radius is converted to pixels. The array gives each of the four corners an x
            // and a y radius, eight values in all.
            float outerR = MediaUtils.dp2px(2.0f, vh.badgeView.getContext());// 圆角半径
            float[] outerRadii = new float[]{outerR, outerR,// 左上圆角
                    outerR, outerR,// 右上圆角
                    outerR, outerR,// 右下圆角
                    outerR, outerR,// 左下圆角
            };

            ShapeDrawable shapeDrawable = new ShapeDrawable();
            // Passing null for the inset and inner radii gives a filled rounded rectangle with no
            // cut-out.
            shapeDrawable.setShape(new RoundRectShape(outerRadii, null, null));

            if (hot.getBadgeBgColor() != null && !hot.getBadgeBgColor().isEmpty()) {
                // The background color string is trimmed before parsing, but the text color string
                // is not.
                shapeDrawable.getPaint().setColor(Color.parseColor(hot.getBadgeBgColor().trim()));
            } else {
                shapeDrawable.getPaint().setColor(Color.WHITE);
            }

            vh.badgeView.setBackground(shapeDrawable);
        }

        // A new listener is set on each bind, so a recycled holder reports the keyword of the
        // entry now bound to it.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                listener.onKeywordClick(hot.getKeyword());
                QAPMActionInstrumentation.onClickEventExit();
            }
        });


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams")
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_recommend, null);
        return new RecommendViewHolder(root);
    }

    public void setListener(RecommendClickListener listener) {
        this.listener = listener;
    }

    public interface RecommendClickListener {
        void onKeywordClick(String name);
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {

        /**
         * Public so that binding can set text and visibility directly, with no view lookups per
         * bind.
         */
        public TextView nameView, badgeView;

        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_text);
            badgeView = itemView.findViewById(R.id.tv_badge);
        }
    }
}
