/*
 * Shows one rank category as a list, reports list exposures and clicks, and opens the video page
 * when an item is tapped. initData creates the views and adapters, initView wires the scroll,
 * click and refresh handlers onto them, and requestAlbums fills albumAdapter from the getRank
 * response. reportExposure runs when scrolling stops, on resume, after new data arrives and when
 * the parent pager reports this page as selected. CountFlagHolder events set the static
 * rankSelected flag, and that flag gates every exposure pass. exposedAlbumIds remembers what has
 * already been reported so that an item is not reported twice while it stays on screen.
 */
package com.cydarex.qkvideo.ui.rank;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseViewPagerChildFragment;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumAlbumVideoType;
import com.cydarex.qkvideo.bean.EnumVideoChineseType;
import com.cydarex.qkvideo.bean.EnumVideoType;
import com.cydarex.qkvideo.bean.MenuModel;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.api.ApiService;
import app.model.CountFlagHolder;
import app.model.EmptyHolder;
import app.album.ui.AlbumTextUtils;
import app.ui.badge.FreeTimeBadge;
import app.ui.rank.RankAlbumAdapter;
import app.util.LogUtil;
import app.util.MediaUtils;
import app.analytics.EventTracker;
import app.net.DefaultApiObserver;
import app.dmp.report.DmpReporter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class RankChildFragment extends BaseViewPagerChildFragment<MenuModel> {
    /**
     * Static, so every RankChildFragment instance shares it. It is set from each CountFlagHolder
     * event, and while it is false reportExposure returns without doing anything.
     */
    private static boolean rankSelected;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;

    private MenuModel menu;
    private MultiTypeAdapter multiTypeAdapter;
    private LinearLayoutManager layoutManager;

    private RankItemAdapter albumAdapter;
    /**
     * The list that albumAdapter shows. reportExposure reads it by adapter position, so it must
     * stay the same list that was passed to setNewData.
     */
    private List<AlbumModel> albums = new ArrayList<>();

    private boolean atTop = true;

    /**
     * Album ids already reported that were still at least partly on screen at the last exposure
     * pass. visibleAlbumIds is per-pass scratch space that replaces this list at the end of each
     * pass.
     */
    private List<String> exposedAlbumIds = new ArrayList<>();
    private List<String> visibleAlbumIds = new ArrayList<>();

    /**
     * This page's index from newInstance. It is compared with the pager index carried by
     * CountFlagHolder to decide which child reports exposure.
     */
    private int position3;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rank_child;
    }


    @Override
    public void onRetry() {
        super.onRetry();
        // Reloads the rank list. It is also reached through refreshData when an EmptyHolder event
        // arrives.
        requestAlbums(menu);
    }

    /**
     * Dereferences multiTypeAdapter, recyclerView, layoutManager and albumAdapter, which are
     * assigned only in initData, so initData must have run before this method.
     */
    @Override
    public void initView() {
        super.initView();
        multiTypeAdapter.register(AlbumModel.class, new RankAlbumAdapter().setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof AlbumModel) {
                    AlbumModel model = (AlbumModel) tag;
                    model.setmRefer("");
                    VideoActivity.showLaunch(getContext(), model);
                }
            }
        }));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An exposure pass runs only once scrolling settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposure();
                }
            }

            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // atTop is false only while adapter position 0 is the first visible item, and true
                // otherwise.
                if (layoutManager.findFirstVisibleItemPosition() != 0) {
                    if (!atTop) {
                        atTop = true;
                    }
                } else {
                    atTop = false;
                }
                // Pull-to-refresh is allowed at the top or bottom edge of the list and turned off
                // while the list is mid-scroll, so a downward drag in the middle scrolls the list
                // instead of triggering a refresh.
                if (!recyclerView.canScrollVertically(-1)) {//已到顶部
                    refreshLayout.setEnableRefresh(true);
                } else if (!recyclerView.canScrollVertically(1)) {//已到底部
                    refreshLayout.setEnableRefresh(true);
                    if (!dataLoaded) {
                        multiTypeAdapter.notifyDataSetChanged();
                        dataLoaded = true;
                    }
                } else {
                    refreshLayout.setEnableRefresh(false);
                }
            }
        });

        albumAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AlbumModel albumModel = (AlbumModel) adapter.getItem(position);
                if (albumModel != null) {
                    EventTracker.trackListClick(getActivity(), extraData.getName(), albumModel.getName(), String.valueOf(position));
                    reportAlbumClick(1, albumModel);
                    albumModel.setmRefer("");
                    VideoActivity.showLaunch(getActivity(), albumModel);
                }

            }

        });
        recyclerView.setAdapter(albumAdapter);

    }

    @Override
    public void initData() {
        // Sets up views, arguments and the layout manager. The argument keys must match the ones
        // written in newInstance.
        recyclerView = (RecyclerView) findView(R.id.rank_child_recycler);
        refreshLayout = (SmartRefreshLayout) findView(R.id.rank_refreshLayout);
        Bundle arguments = getArguments();
        menu = (MenuModel) arguments.getSerializable("key_data");
        position3 = arguments.getInt("position_key");

        multiTypeAdapter = new MultiTypeAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        albumAdapter = new RankItemAdapter(R.layout.box_rank_normal);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public boolean onBackPressedSupport() {
        // While the list is scrolled past its first item, back scrolls to the top and consumes the
        // event; only when the list is already at the top does back go to the default handling.
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            //滚动到第一项
            recyclerView.scrollToPosition(0);
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // A pull refresh resets the empty view and repeats the same getRank request.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                albumAdapter.setEmptyView(createEmptyView(recyclerView));
                requestAlbums(menu);
            }
        });
        // The whole rank arrives in one getRank response, so loading more is switched off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Bundle arguments = getArguments();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forgetting the reported ids on pause means the next pass after returning reports every
        // fully visible item again.
        exposedAlbumIds.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRankSelectedEvent(CountFlagHolder event) {
        // flag carries the parent's visibility and count carries the pager's current index.
        boolean isSelected = event.flag;
        int currentItem = event.count;
        rankSelected = isSelected;
        if (!isSelected) {
            // A deselect clears the reported ids in every subscribed child instance, not just the
            // current one.
            exposedAlbumIds.clear();
        }
        // Only the child whose position matches reports. For example, when the pager is on index 2
        // and becomes visible, only the fragment created with position 2 runs reportExposure.
        if (currentItem == position3 && isSelected) {
            LogUtil.logError("currentItem", "----" + position3);
            reportExposure();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No exposure is reported while the splash is still on screen.
        if (!App.getWeakInstance().splashShowing) {
            reportExposure();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    //收到刷新事件时重新加载数据
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshData(EmptyHolder event) {
        // Because the subscription is sticky, an EmptyHolder posted before this fragment
        // registered is still delivered on registration and triggers a load.
        onRetry();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 上报完整可见条目的曝光
     */
    private void reportExposure() {
        // 判断是否当前显示
        if (!rankSelected) {
            return;
        }
        //获取视野中可见的item，记录其索引
        if (recyclerView != null && layoutManager != null && albumAdapter != null && albums != null && albums.size() != 0 && albumAdapter.getItemCount() != 0) {
            // Each visible position is checked against the RecyclerView's on-screen rectangle.
            // Only items shown at 100% count as newly exposed.
            int firstCompletelyVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int lastCompletelyVisiblePosition = layoutManager.findLastVisibleItemPosition();
            Rect layoutContentRect = new Rect();
            recyclerView.getGlobalVisibleRect(layoutContentRect);
            for (int i = firstCompletelyVisiblePosition; i <= lastCompletelyVisiblePosition; i++) {
                View itemView = layoutManager.findViewByPosition(i);
                int visibilityPercents = 0;
                if (null != itemView) {
                    int height = itemView.getHeight();
                    Rect layoutContentRect2 = new Rect();
                    itemView.getGlobalVisibleRect(layoutContentRect2);
                    if (layoutContentRect2.bottom >= layoutContentRect.bottom) {
                        // Uses the clipped global rectangles. For example, a 300px item spanning
                        // 1650 to 1800 in a list ending at 1800 gives (1800-1650)*100/300 = 50%.
                        // An item fully inside, spanning 500 to 800 in a list starting at 200,
                        // computes to 200 and is capped to 100 below.
                        visibilityPercents = (layoutContentRect.bottom - layoutContentRect2.top) * 100 / height;
                    } else {
                        visibilityPercents = (layoutContentRect2.bottom - layoutContentRect.top) * 100 / height;
                    }
                    if (visibilityPercents > 100) {
                        visibilityPercents = 100;
                    }

                    AlbumModel albumModel = albums.get(i);
                    boolean isShowFully = visibilityPercents >= 100;
                    boolean isShowPartly = visibilityPercents > 0;
                    // A fully visible item is reported only if it was not already in
                    // exposedAlbumIds. A partly visible item keeps its reported status without
                    // being reported again, so sliding halfway out and back does not re-report it.
                    if (isShowFully) {
                        visibleAlbumIds.add(albumModel.getAlbumId());
                        if (!exposedAlbumIds.contains(albumModel.getAlbumId())) {
                            EventTracker.trackListShow(getActivity(), extraData.getName(), albumModel.getName(), String.valueOf(i));
                            reportAlbumClick(0, albumModel);
                        }
                    } else if (isShowPartly) {
                        if (exposedAlbumIds.contains(albumModel.getAlbumId())) {
                            visibleAlbumIds.add(albumModel.getAlbumId());
                        }
                    }
                }
            }
            // Ids that left the screen completely drop out here, so those items are reported again
            // the next time they are fully shown.
            exposedAlbumIds.clear();
            exposedAlbumIds.addAll(visibleAlbumIds);
            visibleAlbumIds.clear();
        }
    }

    //当前正在展示的菜单分类加载榜单数据
    private void requestAlbums(MenuModel menuModel) {
        // The request is keyed by extraData's id and is tied to the DESTROY lifecycle event
        // through lifecycleSubject.
        HttpUtils.INSTANCE.toSubscribe(
                HttpUtils.INSTANCE.createByGson(ApiService.class).getRank(extraData.getId()),
                ActivityLifeCycleEvent.DESTROY,
                lifecycleSubject,
                new DefaultApiObserver<ResponseBean<List<AlbumModel>>>() {


                    @Override
                    public void onStart(Disposable d) {
                        // Disposes any earlier in-flight request first, so only the newest
                        // response updates the list.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }
                        disposable = d;
                    }

                    @Override
                    @SuppressLint("NotifyDataSetChanged")
                    public void onSuccess(ResponseBean<List<AlbumModel>> responseBean) {
                        // On an unsuccessful response the list stays as it was and finishRefresh
                        // is not called.
                        if (responseBean.isSuccessful()) {
                            albums = responseBean.getData();
                            albumAdapter.setNewData(albums);
                            albumAdapter.notifyDataSetChanged();
                            refreshLayout.finishRefresh();
                            // Reports exposure right after new data is set, so items visible on
                            // first load are counted without any scroll.
                            reportExposure();
                        }
                    }

                });
    }

    /**
     * 条目事件上报（0 为曝光，1 为点击）
     */
    private void reportAlbumClick(int type, AlbumModel albumModel) {
        // type 0 is used for exposure and type 1 for clicks. Missing or empty video and play types
        // are sent as "0"; otherwise the string is parsed as an int, and a non-numeric value
        // throws NumberFormatException.
        String videoType = "0";
        if (albumModel.getVideoType() != null && !albumModel.getVideoType().isEmpty()) {
            videoType = EnumAlbumVideoType.getStringByValue(Integer.parseInt(albumModel.getVideoType()));
        }
        String playType = "0";
        if (albumModel.getPlayType() != null && !albumModel.getPlayType().isEmpty()) {
            playType = EnumVideoChineseType.getWordsByValue(Integer.parseInt(albumModel.getPlayType()));
        }
        DmpReporter.reportDrawerIndexEvent(type, "rank", menu.getName(), "", albumModel.getName(), albumModel.getAlbumId(), videoType, playType, albumModel.getTagsName());
    }

    /**
     * Packs the page index and its MenuModel under the keys that initData reads back.
     */
    public static RankChildFragment newInstance(int position, MenuModel data) {
        Bundle args = new Bundle();
        //传递位置
        args.putInt("position_key", position);
        //传递数据
        args.putSerializable("key_data", data);
        RankChildFragment fragment = new RankChildFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Binds one rank row: title, a year/type/area line, director, actor, score, a rank badge, a
     * free-time tag and a cover image.
     */
    public static class RankItemAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {

        public RankItemAdapter(int resId) {
            super(resId);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, AlbumModel item) {
            int position = holder.getLayoutPosition();
            holder.setText(R.id.rank_item_title, item.getName());
            // Year, video type and area are joined with "/".
            holder.setText(R.id.rank_item_info, AlbumTextUtils.joinNonBlank(new String[]{item.getScreenYear(),
                    EnumVideoType.getString(item.getVideoType(), ""), item.getAreaName()}, "/"));
            if (item.getDirectorName().isEmpty()) {
                holder.setText(R.id.rank_item_director, "");
            } else {
                holder.setText(R.id.rank_item_director, "" + item.getDirectorName());
            }
            if (item.getActorName().isEmpty()) {
                holder.setText(R.id.rank_item_actor, "");
            } else {
                holder.setText(R.id.rank_item_actor, "" + item.getActorName());
            }
            holder.setText(R.id.rank_item_score, AlbumTextUtils.formatScore(item.getScore(), ""));
            ImageView iv_hot = holder.getView(R.id.rank_item_icon_hot);
            // The icon is made visible first because a recycled holder may still be GONE from a
            // row below the top ten.
            iv_hot.setVisibility(View.VISIBLE);
            // The badge comes from the layout position. For example, position 2 gets
            // icon_rank_top_3, and position 12 falls to the default case and hides the icon.
            switch (position) {
                case 0:
                    iv_hot.setBackgroundResource(R.drawable.icon_rank_top_1);
                    break;
                case 1:
                    iv_hot.setBackgroundResource(R.drawable.icon_rank_top_2);
                    break;
                case 2:
                    iv_hot.setBackgroundResource(R.drawable.icon_rank_top_3);
                    break;
                case 3:
                    iv_hot.setBackgroundResource(R.drawable.icon_rank_top_4);
                    break;
                case 4:
                    iv_hot.setBackgroundResource(R.drawable.icon_rank_top_5);
                    break;
                case 5:
                    iv_hot.setBackgroundResource(R.drawable.icon_rank_top_6);
                    break;
                case 6:
                    iv_hot.setBackgroundResource(R.drawable.icon_rank_top_7);
                    break;
                case 7:
                    iv_hot.setBackgroundResource(R.drawable.icon_rank_top_8);
                    break;
                case 8:
                    iv_hot.setBackgroundResource(R.drawable.icon_rank_top_9);
                    break;
                case 9:
                    iv_hot.setBackgroundResource(R.drawable.icon_rank_top_10);
                    break;
                default:
                    iv_hot.setVisibility(View.GONE);
                    break;
            }

            TextView tvTag = holder.getView(R.id.tv_tag);
            FreeTimeBadge.applyFreeTimeLabel(tvTag,item);

            // The cover is loaded from the item's getPicH value into rank_item_cover.
            MediaUtils.getInstance().loadImage(item.getPicH(), (ImageView) holder.getView(R.id.rank_item_cover), holder.itemView.getContext());
        }
    }

}
