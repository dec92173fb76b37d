/*
 * Stand-in for the ByteDance short-drama SDK (DJX): the draw (drama feed) widget, a plain androidx
 * Fragment built in code. It lists the replacement backend's dramas vertically; a tap on a drama
 * (or its enter button) calls the app's IDJXDramaDetailDelegate with the episode to open (the last
 * one watched, or 1).
 */
package com.bytedance.sdk.djx;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the catalog as a vertical list of text rows (title, info line and the episode to enter)
 * and plays no video, unlike the SDK's draw feed, which plays episodes as full-screen video; a tap
 * here only hands the drama to the app's enter delegate, and a page set before the list has data
 * is kept in pendingPage and applied on the next reload.
 */
public class DJXDrawFragment extends DJXWidgetFragment<DJXWidgetDrawParams> {
    private RecyclerView recyclerView;
    private final List<DJXDrama> dramas = new ArrayList<>();
    private int pendingPage = -1;

    /** Needed by the fragment manager; the widget is made through DJXSdk.factory().createDraw. */
    public DJXDrawFragment() {
    }

    static DJXDrawFragment create(DJXWidgetDrawParams params) {
        DJXDrawFragment fragment = new DJXDrawFragment();
        fragment.keepParams(params);
        return fragment;
    }

    @Override
    DJXWidgetDrawParams params() {
        if (super.params() == null) {
            // restored after the process died: the app's delegate is gone, the list still shows
            params = DJXWidgetDrawParams.obtain();
        }
        return params;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        DJXWidgetDrawParams p = params();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        root.setPadding(0, 0, 0, p.getBottomOffset());

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView channel = text(context, "短剧", 18, true);
        channel.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12));
        channel.setVisibility(p.isHideChannelName() ? View.GONE : View.VISIBLE);
        column.addView(channel);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new DramaAdapter());
        column.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView close = text(context, "×", 22, true);
        close.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
        close.setVisibility(p.isHideClose() ? View.GONE : View.VISIBLE);
        final View.OnClickListener closeListener = p.getCloseListener();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                } else if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    /** Reads the catalog again, so episodes watched meanwhile show up. */
    private void reload() {
        Context context = getContext();
        if (context == null || recyclerView == null) {
            return;
        }
        dramas.clear();
        for (DJXDrama d : DramaStore.catalog()) {
            dramas.add(DramaStore.copy(context, d));
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (pendingPage >= 0) {
            setCurrentPage(pendingPage);
        }
    }

    private void enter(View view, DJXDrama drama) {
        IDJXDramaDetailDelegate delegate = params().getEnterDelegate();
        if (delegate != null) {
            delegate.onEnter(view.getContext(), drama, drama.index);
        }
    }

    @Override
    public void setCurrentPage(int page) {
        if (recyclerView == null || dramas.isEmpty()) {
            pendingPage = page;
            return;
        }
        pendingPage = -1;
        recyclerView.scrollToPosition(Math.max(0, Math.min(page, dramas.size() - 1)));
    }

    @Override
    public void setCurrentDramaIndex(int index) {
        setCurrentPage(index - 1);
    }

    @Override
    public int getCurrentDramaIndex() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return 1;
        }
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return Math.max(first, 0) + 1;
    }

    private final class DramaAdapter extends RecyclerView.Adapter<DramaHolder> {
        @NonNull
        @Override
        public DramaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DramaHolder(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull DramaHolder holder, int position) {
            final DJXDrama drama = dramas.get(position);
            DJXWidgetDrawParams p = params();
            holder.title.setText(drama.title);
            holder.info.setText(drama.type + " · 共" + drama.total + "集 · " + (drama.status == 0 ? "已完结" : "更新中")
                    + "\n" + drama.desc);
            holder.info.setVisibility(p.isHideDramaInfo() ? View.GONE : View.VISIBLE);
            holder.enter.setText("看第" + drama.index + "集 >");
            holder.enter.setVisibility(p.isHideDramaEnter() ? View.GONE : View.VISIBLE);
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enter(v, drama);
                }
            };
            holder.itemView.setOnClickListener(click);
            holder.enter.setOnClickListener(click);
        }

        @Override
        public int getItemCount() {
            return dramas.size();
        }
    }

    private static final class DramaHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView info;
        final TextView enter;

        DramaHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title = text(context, "", 17, true);
            info = text(context, "", 13, false);
            info.setTextColor(Color.LTGRAY);
            enter = text(context, "", 14, false);
            enter.setTextColor(0xFFFF7A2F);
            enter.setPadding(0, dp(context, 6), 0, 0);
            row.addView(title);
            row.addView(info);
            row.addView(enter);
        }
    }
}
