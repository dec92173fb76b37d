/*
 * Shows a vertical, pageable list of clips for one play source in a drawer and marks the clip now
 * playing. initData builds the adapter from the play source in the arguments and scrolls to the
 * start index; initView wires taps, the close button and load-more. A tap sets the activity's
 * isSwitching flag, hands the clip to onEpisodeSelected and syncs the info fragment. Load-more
 * asks the info fragment for the next page and replaces the rows with the result. The selected
 * index lives in currentPosition, which the nested adapter reads through static accessors.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.util.MediaUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import xyz.doikki.videoplayer.util.PlayerUtils;

public class VideoInsSourceFragment extends BaseChildFragment {
    /**
     * Same key string as in the other drawer, paired here with a separate "index" key that holds
     * the start position.
     */
    private static final String ARG_PLAY_SOURCE = "PlayDetailSourceFragment";

    @BindView(R.id.play_list_select_recycler_view)
    @SuppressLint("NonConstantResourceId")
    public RecyclerView recyclerView;

    @BindView(R.id.refresh_instant)
    public SmartRefreshLayout refreshInstant;

    @BindView(R.id.list_album_btn_close)
    @SuppressLint("NonConstantResourceId")
    public ImageView listBtnClose;

    private VideoActivity videoActivity;
    private InsEpisodeAdapter adapter;

    /**
     * Selected clip index; a row shows the playing marker only when its position equals this and
     * the activity's isSwitching flag is true.
     */
    private int currentPosition = 0;
    private int spanCount = 1;

    public VideoInsSourceFragment() {
        // Required empty public constructor
    }

    public static int positionOf(VideoInsSourceFragment fragment) {
        return fragment.currentPosition;
    }

    public static int setPositionOf(VideoInsSourceFragment fragment, int value) {
        fragment.currentPosition = value;
        return value;
    }

    public static VideoActivity activityOf(VideoInsSourceFragment fragment) {
        return fragment.videoActivity;
    }

    /**
     * Lets the load-more callback reach the adapter through an explicit fragment reference.
     */
    public static InsEpisodeAdapter adapterOf(VideoInsSourceFragment fragment) {
        return fragment.adapter;
    }

    private void scrollToCurrent() {
        recyclerView.scrollToPosition(currentPosition);
    }

    /**
     * The index is stored with putSerializable as a boxed Integer; initData reads it with getInt,
     * which returns that value, or 0 when the key is absent.
     */
    public static VideoInsSourceFragment newInstance(PlaySourceModel playSource, int index) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAY_SOURCE, playSource);
        args.putSerializable("index", index);
        VideoInsSourceFragment fragment = new VideoInsSourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Changes the marked row without scrolling; updateSelection also scrolls.
     */
    public void selectEpisode(int selectItem) {
        adapter.setSelectedPosition(selectItem);
    }

    /**
     * Does the same as selectEpisode, then scrolls so the new row is visible.
     */
    public void updateSelection(int selectItem) {
        this.currentPosition = selectItem;
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(selectItem);
    }

    @Override
    public void initView() {
        super.initView();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // A tap on the current row is ignored. The index is stored before the redraw so
                // the new row gets the marker. isSwitching is set to true because this adapter
                // marks rows only while it is true. The info fragment receives the position so
                // both views agree.
                if (positionOf(VideoInsSourceFragment.this) != position) {
                    setPositionOf(VideoInsSourceFragment.this, position);
                    PlayEpisodesModel selectedEpisode = (PlayEpisodesModel) quickAdapter.getItem(position);
                    activityOf(VideoInsSourceFragment.this).isSwitching = true;
                    activityOf(VideoInsSourceFragment.this).onEpisodeSelected(selectedEpisode, position);
                    activityOf(VideoInsSourceFragment.this).infoFragment.syncInsPosition(position);
                    quickAdapter.notifyDataSetChanged();
                    SnackbarUtils.dismiss();
                }
            }
        });
        listBtnClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides this drawer and shows the info drawer, bracketed by the QAPM
                        // tracking calls.
                        QAPMActionInstrumentation.onClickEventEnter(view, this);
                        activityOf(VideoInsSourceFragment.this).hideInsSourceFragment();
                        activityOf(VideoInsSourceFragment.this).showInfoFragment();
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                }
        );
        // Pull-to-refresh is turned off, so only pulling up at the end of the list loads more.
        refreshInstant.setEnableRefresh(false);
        refreshInstant.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The info fragment loads the next page and calls back with the full list; both
                // branches end the loading state.
                VideoInsSourceFragment.activityOf(VideoInsSourceFragment.this).infoFragment.loadMoreIns(new LoadMoreCallback() {
                    @Override
                    public void onLoaded(List<PlayEpisodesModel> episodes, int pageSize) {
                        // The rows are replaced with every clip loaded so far. Once they reach the
                        // total, loading ends.
                        if (episodes.size() == pageSize) {
                            adapterOf(VideoInsSourceFragment.this).setNewData(episodes);
                            refreshInstant.finishLoadMoreWithNoMoreData();
                        } else {
                            adapterOf(VideoInsSourceFragment.this).setNewData(episodes);
                            refreshInstant.finishLoadMore();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        videoActivity = (VideoActivity) activity;
        // Reads the source and the start index from the arguments; a missing source leaves the
        // list empty and skips the scroll.
        PlaySourceModel playSource = (PlaySourceModel) getArguments().getSerializable(ARG_PLAY_SOURCE);
        currentPosition = getArguments().getInt("index", 0);
        adapter = new InsEpisodeAdapter(R.layout.box_half_ins, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(videoActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (playSource != null && playSource.getEpisodes() != null) {
            adapter.setNewData(playSource.getEpisodes());
            // The scroll to currentPosition runs 100 ms after the rows are set rather than at
            // once.
            recyclerView.postDelayed(() -> {
                        scrollToCurrent();
                    }
                    , 100);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_ins_detail_playlist;
    }

    /**
     * Binds one clip row (title, duration, cover and playing marker), reading the selection and
     * isSwitching through the owner.
     */
    public static class InsEpisodeAdapter extends BaseQuickAdapter<PlayEpisodesModel, BaseViewHolder> {
        private final VideoInsSourceFragment owner;

        public InsEpisodeAdapter(int layoutResId, VideoInsSourceFragment owner) {
            super(layoutResId);
            this.owner = owner;
        }

        public void setSelectedPosition(int position) {
            VideoInsSourceFragment.setPositionOf(owner, position);
            notifyDataSetChanged();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(@NonNull BaseViewHolder helper, PlayEpisodesModel item) {
            helper.setText(R.id.item_album_title, item.getName());

            // Shown when durationSecond is a whole number of seconds; for example, "90" becomes
            // 90000 ms for stringForTime.
            if (MediaUtils.isInt(item.getDurationSecond())) {
                helper.setText(R.id.item_album_update, PlayerUtils.stringForTime(Integer.parseInt(item.getDurationSecond()) * 1000));
            }
            ImageView imageView = helper.getView(R.id.item_album_cover);
            // The cover is loaded only when picW is not null, empty or whitespace.
            if (!StringUtils.isSpace(item.getPicW())) {
                MediaUtils.getInstance().loadImage(item.getPicW(),imageView,helper.itemView.getContext());
            }

            // Every row that is not marked gets a hidden marker and a black title, which clears
            // state left on recycled views.
            if (positionOf(owner) == helper.getLayoutPosition() && activityOf(owner).isSwitching) {
                helper.setVisible(R.id.ll_playing, true);
                helper.setTextColor(R.id.item_album_title,  ColorUtils.getColor(R.color.default_font_orange));
            } else {
                helper.setVisible(R.id.ll_playing, false);
                helper.setTextColor(R.id.item_album_title,  ColorUtils.getColor(R.color.default_font_black));
            }
        }
    }

    /**
     * pageTotal is the count that, once the loaded list reaches it, makes onLoadMore stop further
     * loading.
     */
    public interface LoadMoreCallback {
        void onLoaded(List<PlayEpisodesModel> episodes, int pageTotal);
    }
}
