/*
 * Shows a vertical list of special themes fetched from the API, each row a cover image and a name,
 * and opens ThemeActivity for the tapped theme. initData builds the list and adapter and fires the
 * first request through onRetry. initView wires the row tap handler and pull-to-refresh, which
 * calls the same onRetry again. Each successful response replaces the whole list, and the refresh
 * indicator is closed once a response arrives.
 */
package com.cydarex.qkvideo.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.ThemeItemBean;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.api.ApiService;
import app.util.MediaUtils;
import app.net.DefaultApiObserver;

import java.util.List;

public class ThemeFragment extends BaseChildFragment {
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    /**
     * Created in initData, while initView calls into it, so initData has to run before initView.
     */
    private ThemeAdapter adapter;
    @BindView(R.id.iv_refresh)
    public SmartRefreshLayout ivRefresh;


    /**
     * The arguments are an empty Bundle, and the fragment reads nothing from them.
     */
    public static ThemeFragment newInstance() {
        Bundle args = new Bundle();
        ThemeFragment fragment = new ThemeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_theme;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // 获取当前主题
        HttpUtils.INSTANCE.toSubscribe(
                HttpUtils.INSTANCE.createByGson(ApiService.class).getSpecialThemes(),
                ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject,
                new DefaultApiObserver<ResponseBean<List<ThemeItemBean>>>() {
                    @Override
                    public void onSuccess(ResponseBean<List<ThemeItemBean>> responseBean) {
                        // A body that reports failure leaves the current rows in place;
                        // finishRefresh below still runs, so a pull-to-refresh spinner is not left
                        // open.
                        if (responseBean.isSuccessful()) {
                            // Replaces all rows with the returned list rather than appending, so
                            // repeated refreshes do not duplicate themes.
                            adapter.setNewData(responseBean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        ivRefresh.finishRefresh();

                    }
                });
    }

    @Override
    public void initView() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's data list directly, so the tapped row's
                // ThemeItemBean is what ThemeActivity receives.
                ThemeItemBean themeItemBean = (ThemeItemBean) adapter.getData().get(position);
                ThemeActivity.startActivity(getContext(), themeItemBean);
            }
        });


        // Pull-down reuses onRetry, which sends the same request as the first load.
        ivRefresh.setOnRefreshListener(
                new OnRefreshListener() {
                    @Override
                    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                      // 刷新新主题数据
                      onRetry();
                    }
                }
        );
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ThemeAdapter(R.layout.item_theme);
        recyclerView.setAdapter(adapter);
        // getSpecialThemes takes no paging arguments, so load-more is turned off and only
        // pull-down refresh stays.
        ivRefresh.setEnableLoadMore(false);
        // The first load starts only after the adapter exists, because onRetry's callback writes
        // into it.
        onRetry();
    }

    /**
     * Binds one ThemeItemBean to each row inflated from R.layout.item_theme.
     */
    public static class ThemeAdapter extends BaseQuickAdapter<ThemeItemBean, BaseViewHolder> {

        public ThemeAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, ThemeItemBean themeItemBean) {
            ImageView imageCover = baseViewHolder.getView(R.id.image_cover);
            // The cover comes from getPicW, and the caption from getSpecial_name.
            MediaUtils.getInstance().loadImage(
                    themeItemBean.getPicW(),
                    imageCover,
                    baseViewHolder.itemView.getContext()
            );

            baseViewHolder.setText(R.id.tv_title, themeItemBean.getSpecial_name());
        }
    }
}
