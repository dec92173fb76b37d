/*
 * Shows the episode grid of one play source in a drawer beside the video player, with a summary
 * line of episode progress above it. initData reads the play source from the arguments, sizes the
 * grid by the album's show type, fills the adapter and then runs the download refresh once.
 * setSourceData and selectEpisode let the host activity swap the data or the selection later. The
 * selected index lives in currentPosition, which the nested adapter reads and writes through the
 * static accessors. A tap calls playEpisode on the activity, and the close button swaps this
 * drawer for the info drawer.
 */
package com.cydarex.qkvideo.ui.video.drawer;

import android.annotation.SuppressLint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.base.BoxItemDecoration;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumAlbumShowType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlaySourceModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.model.ConfigStub;
import app.util.MediaUtils;
import store.CacheStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class VideoInfoSourceFragment extends BaseChildFragment {
    /**
     * Bundle key for the serialized PlaySourceModel; newInstance writes it and initData reads it
     * back.
     */
    private static final String ARG_PLAY_SOURCE = "PlayDetailSourceFragment";

    @BindView(R.id.play_list_select_recycler_view)
    @SuppressLint("NonConstantResourceId")
    public RecyclerView recyclerView;
    @BindView(R.id.list_album_btn_close)
    @SuppressLint("NonConstantResourceId")
    public ImageView listBtnClose;

    @BindView(R.id.list_album_current_episode)
    public TextView listAlbumCurrentEpisode;

    private VideoActivity videoActivity;
    private PlaySourceModel playSource;
    private EpisodeAdapter adapter;

    /**
     * Index of the selected episode in the adapter; a cell is drawn as selected only when its
     * layout position equals this and the activity's isSwitching flag is false.
     */
    private int currentPosition = 0;
    /**
     * Grid column count, set in initData to 6 for TV albums and 2 for any other show type before
     * the layout manager is built.
     */
    private int spanCount = 1;

    public VideoInfoSourceFragment() {
        // Required empty public constructor
    }

    /**
     * Static accessor so the nested static adapter and the anonymous listeners reach
     * currentPosition through an explicit fragment reference.
     */
    public static int positionOf(VideoInfoSourceFragment fragment) {
        return fragment.currentPosition;
    }

    /**
     * Returns the value it stored, so a caller can assign and use it in one expression.
     */
    public static int setPositionOf(VideoInfoSourceFragment fragment, int value) {
        fragment.currentPosition = value;
        return value;
    }

    public static VideoActivity activityOf(VideoInfoSourceFragment fragment) {
        return fragment.videoActivity;
    }

    /**
     * Stores the play source in the fragment arguments, which Android keeps when it re-creates the
     * fragment; initData reads it back from there.
     */
    public static VideoInfoSourceFragment newInstance(PlaySourceModel playSource) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAY_SOURCE, playSource);
        VideoInfoSourceFragment fragment = new VideoInfoSourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the summary line from the play source and the album's show type, so callers must
     * ensure playSource is non-null and the view is bound. The show type string is parsed as an
     * int, so a non-numeric value throws NumberFormatException, and a value with no matching type
     * makes requireNonNull throw. The line is hidden when there is no current episode or the show
     * type is neither TV nor VARIETY.
     */
    private void updateCurrentEpisodeText() {
        if (playSource.getCurrentEpisode() != null) {
            listAlbumCurrentEpisode.setVisibility(View.VISIBLE);
            EnumAlbumShowType showType = EnumAlbumShowType.getByValue(Integer.parseInt(videoActivity.album.getShowType()));
            switch (Objects.requireNonNull(showType)) {
                case TV: {
                    StringBuilder builder = new StringBuilder();
                    // Episode status "1" gives the short finished form: current episode 24 becomes
                    // "24集全", with no count or update cycle.
                    if ("1".equals(playSource.getEpisodeStatus())) {
                        builder.append(playSource.getCurrentEpisode()).append("集全");
                        listAlbumCurrentEpisode.setText(builder.toString());
                    } else {
                        // Otherwise the count prefix is added only when the count is known: count
                        // 40 and current 12 give "共40集，更新至第12集", then "，" and the update cycle if
                        // that is not empty. Without a count the text starts at "更新至第12集".
                        if (playSource.getEpisodeCount() != null) {
                            builder.append("共");
                            builder.append(playSource.getEpisodeCount());
                            builder.append("集，");
                            builder.append("更新至第");
                            builder.append(playSource.getCurrentEpisode());
                            builder.append("集");
                        } else {
                            builder.append("更新至第");
                            builder.append(playSource.getCurrentEpisode());
                            builder.append("集");
                        }
                        if (!StringUtils.isEmpty(playSource.getUpdateCycle())) {
                            builder.append("，");
                            builder.append(playSource.getUpdateCycle());
                        }
                        listAlbumCurrentEpisode.setText(builder.toString());
                    }
                    break;
                }

                // Same layout as the TV case with the unit 期 in place of 集, for example
                // "共10期，更新至第3期".
                case VARIETY: {
                    StringBuilder builder = new StringBuilder();
                    if ("1".equals(playSource.getEpisodeStatus())) {
                        builder.append(playSource.getCurrentEpisode()).append("期全");
                        listAlbumCurrentEpisode.setText(builder.toString());
                    } else {
                        if (playSource.getEpisodeCount() != null) {
                            builder.append("共");
                            builder.append(playSource.getEpisodeCount());
                            builder.append("期，");
                            builder.append("更新至第");
                            builder.append(playSource.getCurrentEpisode());
                            builder.append("期");
                        } else {
                            builder.append("更新至第");
                            builder.append(playSource.getCurrentEpisode());
                            builder.append("期");
                        }
                        if (!StringUtils.isEmpty(playSource.getUpdateCycle())) {
                            builder.append("，");
                            builder.append(playSource.getUpdateCycle());
                        }
                        listAlbumCurrentEpisode.setText(builder.toString());
                    }
                    break;
                }

                default:
                    listAlbumCurrentEpisode.setVisibility(View.GONE);
                    break;
            }
        } else {
            listAlbumCurrentEpisode.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the highlight only: the adapter stores the index and redraws every cell, but the list
     * is not scrolled and nothing is played.
     */
    public void selectEpisode(int selectItem) {
        adapter.setSelectedPosition(selectItem);
    }

    /**
     * Replaces position, play source and rows together. Each view step is guarded because this can
     * run before the views are bound or before initData has created the adapter; in that case only
     * the fields change. A null or empty list clears the grid with a fresh empty list instead of
     * keeping the old rows.
     */
    public void setSourceData(List<PlayEpisodesModel> list, int position, PlaySourceModel source) {
        this.currentPosition = position;
        this.playSource = source;
        if (this.playSource != null && listAlbumCurrentEpisode != null) {
            updateCurrentEpisodeText();
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
        if (adapter != null) {
            if (list != null && list.size() > 0) {
                adapter.setNewData(list);
            } else {
                adapter.setNewData(new ArrayList<>());
            }
        }
    }

    /**
     * Attaches the click handling to the adapter, so the adapter created in initData must already
     * exist when this runs.
     */
    @Override
    public void initView() {
        super.initView();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // Tapping the cell that is already selected does nothing. Otherwise the index is
                // stored before the redraw so that the new cell is marked. isSwitching is cleared
                // because cells here are highlighted only while it is false.
                if (positionOf(VideoInfoSourceFragment.this) != position) {
                    setPositionOf(VideoInfoSourceFragment.this, position);
                    activityOf(VideoInfoSourceFragment.this).playEpisode(position);
                    activityOf(VideoInfoSourceFragment.this).isSwitching = false;
                    quickAdapter.notifyDataSetChanged();
                    SnackbarUtils.dismiss();
                }
            }
        });
        listBtnClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The QAPM enter and exit calls bracket the handler for the monitoring
                        // SDK; between them the activity hides this drawer and shows the info
                        // drawer.
                        QAPMActionInstrumentation.onClickEventEnter(view, this);
                        activityOf(VideoInfoSourceFragment.this).hideSourceFragment();
                        activityOf(VideoInfoSourceFragment.this).showInfoFragment();
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                }
        );
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        super.initData();
        videoActivity = (VideoActivity) activity;
        playSource = (PlaySourceModel) getArguments().getSerializable(ARG_PLAY_SOURCE);
        listBtnClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QAPMActionInstrumentation.onClickEventEnter(view, this);
                        activityOf(VideoInfoSourceFragment.this).hideSourceFragment();
                        activityOf(VideoInfoSourceFragment.this).showInfoFragment();
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                }
        );
        // Like updateCurrentEpisodeText, this throws if the album's show type is non-numeric or
        // unknown; TV albums get six narrow columns and all other types get two.
        switch (Objects.requireNonNull(EnumAlbumShowType.getByValue(Integer.parseInt(videoActivity.album.getShowType())))) {
            case TV:
                spanCount = 6;
                break;
            default:
                spanCount = 2;
                break;
        }
        adapter = new EpisodeAdapter(R.layout.item_play_list_episode, this);
        GridLayoutManager layoutManager = new GridLayoutManager(videoActivity, spanCount, RecyclerView.VERTICAL, false);
        // The decoration is given the same span count as the layout manager so both work with the
        // same number of columns.
        BoxItemDecoration boxItemDecoration = new BoxItemDecoration(8, spanCount, getContext());
        recyclerView.addItemDecoration(boxItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Scrolls to currentPosition, which is 0 unless setSourceData set it before this ran.
        recyclerView.scrollToPosition(currentPosition);
        if (playSource != null && playSource.getEpisodes() != null) {
            adapter.setNewData(playSource.getEpisodes());
        }

        if (playSource != null) {
            updateCurrentEpisodeText();
        }
        // Runs the download refresh once right away with a fresh event; the handler ignores its
        // argument, so any ConfigStub works.
        onDownloadChangeEvent(new ConfigStub());
    }

    /**
     * Also a sticky main-thread subscriber: on registration it receives the last posted
     * ConfigStub, and every later one re-syncs the download marks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadChangeEvent(ConfigStub event) {
        // Rebuilds the cache info on the album's current play source. Each episode is first
        // cleared (path null, size 0, state 0) so stale marks disappear. Size and path are then
        // copied from each downloaded entry that matches, by play link when the entry has no
        // globalVid and by globalVid otherwise. If several entries match, the last one wins, and
        // state stays 0; for example, an entry with globalVid "v1" fills the episode whose
        // globalVid is "v1".
        AlbumModel currAlbum = videoActivity.album;
        AlbumModel<?> downloadAlbum = CacheStore.getInstance().findDownloaded(currAlbum.getAlbumId());
        // With neither a download nor a current play source there is nothing to reset.
        if (downloadAlbum == null && currAlbum.getmCurrPlaySource() == null) {
            return;
        }

        if (currAlbum.getmCurrPlaySource() != null) {
            for (int i = 0; i < currAlbum.getmCurrPlaySource().getEpisodes().size(); i++) {
                PlayEpisodesModel currEpisode = currAlbum.getmCurrPlaySource().getEpisodes().get(i);
                currEpisode.setCacheFilePath(null);
                currEpisode.setVideoSize(0L);
                currEpisode.setState(0);
                if (downloadAlbum != null) {
                    for (int j = 0; j < downloadAlbum.getCacheEpisodesList().size(); j++) {
                        PlayEpisodesModel mPlayEpisodesModel = downloadAlbum.getCacheEpisodesList().get(j);
                        if (mPlayEpisodesModel.getGlobalVid() == null) {
                            if (mPlayEpisodesModel.getPlayLink().equals(currEpisode.getPlayLink())) {
                                currEpisode.setVideoSize(mPlayEpisodesModel.getVideoSize());
                                currEpisode.setCacheFilePath(mPlayEpisodesModel.getCacheFilePath());
                            }
                        } else if (mPlayEpisodesModel.getGlobalVid().equals(currEpisode.getGlobalVid())) {
                            currEpisode.setVideoSize(mPlayEpisodesModel.getVideoSize());
                            currEpisode.setCacheFilePath(mPlayEpisodesModel.getCacheFilePath());
                        }
                    }
                }
            }
        }

        // Redraws every cell so convert shows the check icon for each episode that now has a cache
        // path; this is also reached when a download exists but there is no current play source.
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_info_detail_playlist;
    }

    /**
     * Binds one PlayEpisodesModel to each grid cell, reading the selection and the show type
     * through the owner fragment, so the owner's videoActivity must already be set.
     */
    public static class EpisodeAdapter extends BaseQuickAdapter<PlayEpisodesModel, BaseViewHolder> {
        private final VideoInfoSourceFragment owner;

        public EpisodeAdapter(int layoutResId, VideoInfoSourceFragment owner) {
            super(layoutResId);
            this.owner = owner;
        }

        /**
         * Stores the index in the owner and redraws every cell, since both the old and the new
         * selected cell change appearance.
         */
        public void setSelectedPosition(int position) {
            VideoInfoSourceFragment.setPositionOf(owner, position);
            notifyDataSetChanged();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(@NonNull BaseViewHolder helper, PlayEpisodesModel item) {
            TextView textView = helper.getView(R.id.play_btn_episode);

            CardView cardView = helper.getView(R.id.play_btn_view);

            // Resets each bind to two-line ellipsized text, because views are recycled and the TV
            // case switches them to a single line.
            textView.setSingleLine(false);
            textView.setLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            switch (Objects.requireNonNull(EnumAlbumShowType.getByValue(Integer.parseInt(activityOf(owner).album.getShowType())))) {
                case TV: {
                    // Makes TV cells square by copying the height into the width.
                    ViewGroup.LayoutParams params = cardView.getLayoutParams();
                    params.width = params.height;
                    cardView.setLayoutParams(params);
                    textView.setGravity(Gravity.CENTER);
                    textView.setSingleLine(true);
                    textView.setText(item.getEpisode());
                    break;
                }
                case VARIETY: {
                    textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    textView.setText(item.getName());
                    break;
                }
                default:
                    textView.setText(item.getName());
                    break;
            }

            // Orange colours mark the selected cell; every other cell gets gray, which also clears
            // colours left on recycled views.
            if (helper.getLayoutPosition() == positionOf(owner) && !activityOf(owner).isSwitching) {
                helper.setTextColor(R.id.play_btn_episode, ColorUtils.getColor(R.color.default_font_orange));
                cardView.setCardBackgroundColor(ColorUtils.getColor(R.color.default_bg_orange));
            } else {
                helper.setTextColor(R.id.play_btn_episode, ColorUtils.getColor(R.color.default_font_gray_small));
                cardView.setCardBackgroundColor(ColorUtils.getColor(R.color.default_btn_bg_gray));
            }

            TextView preShow = helper.getView(R.id.tv_foreshow);
            // Type 1 hides the preview badge; any other type shows it.
            if (item.getType() == 1) {
                preShow.setVisibility(View.GONE);
            } else {
                preShow.setText("预");
                preShow.setVisibility(View.VISIBLE);
                preShow.setTextColor(ColorUtils.getColor(R.color.white));
                float cornerRadius = MediaUtils.dp2px(4f, preShow.getContext());
                // RoundRectShape reads the eight radii as x/y pairs for top-left, top-right,
                // bottom-right and bottom-left, so only the bottom-left corner is rounded, by 4 dp
                // converted to pixels.
                float[] floats = {0f, 0f, 0f, 0f, 0f, 0f, cornerRadius, cornerRadius};
                ShapeDrawable drawable = new ShapeDrawable();
                drawable.setShape(new RoundRectShape(floats, null, null));
                drawable.getPaint().setColor(ColorUtils.getColor(R.color.default_blue));
                preShow.setBackground(drawable);
            }

            View imageCheck = helper.getView(R.id.image_check);
            // The check icon marks the episodes whose cache path onDownloadChangeEvent filled in.
            if (item.getCacheFilePath() != null) {
                imageCheck.setVisibility(View.VISIBLE);
            } else {
                imageCheck.setVisibility(View.GONE);
            }
        }
    }
}
