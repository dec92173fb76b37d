/*
 * Lists the cached episodes of one album, which arrives in the launching Intent, and lets the user
 * play one or delete a selection. initView sorts the album's cache list by episode number and
 * gives each episode the album's picture. It fills in any missing size from the episode's temp
 * file, then builds EpisodeAdapter over the list. initData wires the clicks: a row tap either
 * toggles selection in edit mode or finds the episode's index in the current play source and opens
 * VideoActivity. The edit, select-all and delete buttons share the editing and allSelected flags
 * and keep the delete label's count in step with the selection.
 */
package com.cydarex.qkvideo.ui.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.model.ConfigStub;
import app.util.M3u8SizeCalculator;
import app.util.MediaUtils;
import store.CacheStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Each lifecycle and key callback below wraps its superclass call in QAPM hooks.
 */
@QAPMInstrumented
public class DownloadEpisodesActivity extends BaseActivity {

    //region widgets
    @BindView(R.id.top_btn_back)
    public ImageView topBtnBack;
    @BindView(R.id.top_title_view)
    public TextView topTitleView;
    @BindView(R.id.tv_edit)
    public TextView tvEdit;
    @BindView(R.id.header)
    public FrameLayout header;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.tv_remaining_memory)
    public TextView tvRemainingMemory;
    @BindView(R.id.btn_action) public TextView btnAction;
    @BindView(R.id.ll_action)
    public LinearLayout llAction;
    @BindView(R.id.ll_search_no_data)
    public LinearLayout llSearchNoData;
    //endregion

    private static String albumModelExtraKey = "albumModel";
    /**
     * True while edit mode is on; tvEdit toggles it, and the row click handler reads it to choose
     * between selecting and playing.
     */
    private boolean editing;
    /**
     * True when every episode is selected. The select-all toggle sets it and each row toggle
     * recomputes it, and it decides whether delete clears the whole album.
     */
    private boolean allSelected;
    private EpisodeAdapter episodeAdapter;
    private AlbumModel albumModel;
    /**
     * The episodes shown in the list, read from the album in initView; the delete button removes
     * entries from it.
     */
    private List<PlayEpisodesModel> episodes;

    // 同目录下以 "." 开头、带 "_0" 后缀的临时文件路径
    public static String getTempFilePath(String playUrl) {
        // p is the index just past the last '/', so the directory keeps its slash: "/a/b/ep.m3u8"
        // gives p=5 and "/a/b/.ep.m3u8_0". A path with no '/' gives p=0, so "ep.m3u8" becomes
        // ".ep.m3u8_0".
        int p = playUrl.lastIndexOf('/') + 1;
        String tempFile = '.'+playUrl.substring(p)+"_0";
        return playUrl.substring(0, p)+tempFile;
    }

    // 按集数升序排列, 遇到没有集数的条目时停止
    private void sortEpisodesByNumber() {
        // In-place exchange sort: for each i, every later j is compared and swapped when it is
        // smaller, so slot i ends with the smallest number. For example 3,1,2 becomes 1,3,2 after
        // i=0 and 1,2,3 after i=1.
        List<PlayEpisodesModel> list = albumModel.getCacheEpisodesList();
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                // model1 is re-read on each j because a swap replaces what sits at i.
                PlayEpisodesModel model1 = list.get(i);
                if (model1.getEpisode() != null && !model1.getEpisode().isEmpty()) {
                    // Episode strings are parsed as decimal ints, so a non-numeric value makes
                    // Integer.parseInt throw NumberFormatException.
                    int episode1 = Integer.parseInt(model1.getEpisode());
                    PlayEpisodesModel model2 = list.get(j);
                    if (model2.getEpisode() != null && !model2.getEpisode().isEmpty()) {
                        int episode2 =Integer.parseInt(model2.getEpisode());
                        if (episode1 > episode2) {
                            Collections.swap(list, i, j);
                        }
                    } else {
                        // A null or empty number at i or at any later j ends the whole sort, and
                        // the rest stays in its current order.
                        return ;
                    }
                }else {
                    return ;
                }
            }
        }
    }

    /**
     * The album goes in under albumModelExtraKey, which initView reads back with
     * getSerializableExtra.
     */
    public static void startActivity(FragmentActivity activity, AlbumModel model) {
        Intent intent = new Intent(activity, DownloadEpisodesActivity.class);
        intent.putExtra(albumModelExtraKey, model);
        activity.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_download_episodes;
    }

    @Override
    public boolean shouldShowLoading() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Tracing starts before super.onCreate, so BaseActivity's create work falls between the
        // start and end hooks.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(i, getClass().getName());
        return super.onKeyDown(i, event);
    }

    @Override
    public void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor hears about the start before the superclass runs.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Likewise, the stop is reported before super.onStop.
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Row adapter that binds name, thumbnail, check mark and size for each episode.
     */
    public static class EpisodeAdapter extends BaseQuickAdapter<PlayEpisodesModel, BaseViewHolder> {

        /**
         * Read only inside convert, so a change shows only after the rows are rebound; tvEdit's
         * handler calls notifyDataSetChanged after setEditMode.
         */
        private boolean editMode;

        public EpisodeAdapter(int layoutResId, @Nullable List<PlayEpisodesModel> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, PlayEpisodesModel item) {
            helper.setText(R.id.tv_name, item.getName());
            ImageView image = helper.getView(R.id.image);
            ImageView imageCheck = helper.getView(R.id.image_check);
            if (editMode) {
                imageCheck.setVisibility(View.VISIBLE);
                // The check image's enabled state is driven by the item's selected flag.
                imageCheck.setEnabled(item.isSelected());
            } else {
                imageCheck.setVisibility(View.GONE);
            }
            // The URL is kept in the view's tag, so a recycled view already showing this picture
            // is not reloaded on every bind; a null picture leaves the view as it is.
            if (item.getPicW() != null && !item.getPicW().equals(image.getTag())) {
                Glide.with(image).load(item.getPicW()).dontAnimate().skipMemoryCache(false).into(image);
                image.setTag(item.getPicW());
            }
            // The subtitle joins a fixed quality label with the formatted byte size, which
            // initView may have filled from the temp file.
            String content = "高清 · " + MediaUtils.formatFileSize(item.getVideoSize());
            helper.setText(R.id.tv_content, content);
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }
    }

    @Override
    public void initView() {
        // The cast reads back what startActivity wrote; the lines below use the album without a
        // null check.
        albumModel = (AlbumModel) getIntent().getSerializableExtra(albumModelExtraKey);
        // Sorting runs before the list is read for display.
        sortEpisodesByNumber();
        topTitleView.setText(albumModel.getName());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        episodes = albumModel.getCacheEpisodesList();
        // Each episode gets the album's picture, so convert can load a thumbnail per row from
        // item.getPicW.
        for (PlayEpisodesModel model : episodes) {
            model.setPicW(albumModel.getPicW());
        }
        for (PlayEpisodesModel model : episodes) {
            // Only episodes with no recorded size and a non-empty cache path get one, taken from
            // the length of the hidden temp file that getTempFilePath names beside the cache path.
            if (model.getVideoSize() == 0 && !model.getCacheFilePath().isEmpty()) {
                String filePath = getTempFilePath(model.getCacheFilePath());
                File file = new File(filePath);
                long videoSize = file.length();
                videoSize = FileUtils.getLength(file);
                model.setVideoSize(videoSize);
            }
        }
        // The adapter is built over the same episodes list that the click handlers later read and
        // change.
        episodeAdapter = new EpisodeAdapter(R.layout.item_downloaded, episodes);
        recyclerView.setAdapter(episodeAdapter);
    }

    @Override
    public void initData() {
        super.initData();

        // In edit mode a row tap toggles selection; otherwise it opens playback.
        episodeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PlayEpisodesModel episode = episodes.get(position);
                if (editing) {
                    episode.setSelected(!episode.isSelected());
                    // The count is rebuilt from scratch on every tap. For example, 2 of 3 selected
                    // gives "删除(2)" in orange and allSelected false, so the toggle reads "全选".
                    int count = 0;
                    for (PlayEpisodesModel model : episodes) {
                        if (model.isSelected()) {
                            count++;
                        }
                    }
                    // allSelected is true only when the count equals the list size, which makes
                    // delete take the clear-all branch.
                    allSelected = count == episodes.size();
                    if (count == 0) {
                        btnAction.setText("删除");
                        btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                    } else {
                        btnAction.setText("删除(" + count + ")");
                        btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
                    }
                    if (allSelected) {
                        tvRemainingMemory.setText("取消全选");
                    } else {
                        tvRemainingMemory.setText("全选");
                    }
                    // A full refresh redraws the toggled row's check mark.
                    episodeAdapter.notifyDataSetChanged();
                } else {
                    // With no current play source, the cache index falls back to 0.
                    if (albumModel.getmCurrPlaySource() == null) {
                        albumModel.setCacheIndex(0);
                    } else {
                        List<PlayEpisodesModel> models = albumModel.getmCurrPlaySource().getEpisodes();
                        // The loop does not stop at a match, so the last matching index wins; if
                        // nothing matches, the cache index keeps its earlier value.
                        for (int index = 0; index < models.size(); index++) {
                            PlayEpisodesModel episodesModel = models.get(index);
                            if (episodesModel.getGlobalVid() == null || episode.getGlobalVid() == null) {
                                // 缺少 global vid 时按播放链接匹配
                                if (episodesModel.getPlayLink().equals(episode.getPlayLink())) {
                                    albumModel.setCacheIndex(index);
                                }
                            } else {
                                // When both episodes have a global vid, they are matched by vid
                                // alone.
                                if (episodesModel.getGlobalVid().equals(episode.getGlobalVid())) {
                                    albumModel.setCacheIndex(index);
                                }
                            }
                        }
                    }
                    VideoActivity.showLaunch(DownloadEpisodesActivity.this, albumModel);
                }
            }
        });
        topBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                editing = !editing;
                tvEdit.setText(editing ? "取消" : "编辑");
                llAction.setVisibility(editing ? View.VISIBLE: View.GONE);
                // Leaving edit mode clears every selection and resets both labels, so the next
                // edit session starts with nothing selected.
                if (!editing) {
                    for (PlayEpisodesModel model : episodes) {
                        model.setSelected(false);
                    }
                    allSelected = false;
                    tvRemainingMemory.setText("全选");
                    btnAction.setText("删除");
                    btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                }
                episodeAdapter.setEditMode(editing);
                episodeAdapter.notifyDataSetChanged();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // 这里如果我全选了，我直接删除
                if (allSelected) {
                    for (PlayEpisodesModel model : episodes) {
                        if (model.isSelected()) {
                            M3u8SizeCalculator.deleteCache(model.getCacheFilePath());
                        }
                    }
                    // The adapter gets a fresh empty list before episodes is cleared, so from then
                    // on the adapter no longer shares the episodes list.
                    episodeAdapter.setNewData(new ArrayList<>());
                    episodes.clear();
                    episodeAdapter.notifyDataSetChanged();
                    CacheStore.getInstance().removeFromPlayHistory(albumModel.getAlbumId());
                } else {
                    // Removal goes through the iterator, because removing from the list inside a
                    // for-each loop would throw ConcurrentModificationException.
                    for (Iterator<PlayEpisodesModel> it = episodes.iterator(); it.hasNext(); ) {
                        PlayEpisodesModel model = it.next();
                        if (model.isSelected()) {
                            M3u8SizeCalculator.deleteCache(model.getCacheFilePath());
                            it.remove();
                        }
                    }
                    // The trimmed list is written back to the album and the store is updated, even
                    // when nothing was selected.
                    albumModel.setCacheEpisodesList(episodes);
                    CacheStore.getInstance().updateDownloaded(albumModel);
                    episodeAdapter.notifyDataSetChanged();
                }
                // An emptied list swaps the RecyclerView for the no-data view; nothing here shows
                // the list again.
                if (episodes.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    llSearchNoData.setVisibility(View.VISIBLE);
                }
                btnAction.setText("删除");
                btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                // Posts a ConfigStub on the default EventBus so that any subscriber to that type
                // hears about the deletion.
                EventBus.getDefault().post(new ConfigStub());
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        tvRemainingMemory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // The flag flips and is applied to every episode. With all selected, the count
                // shown is the list size, so 4 episodes gives "删除(4)".
                allSelected = !allSelected;
                for (PlayEpisodesModel model : episodes) {
                    model.setSelected(allSelected);
                    // The labels are set only inside the loop, so with no episodes only the flag
                    // changes.
                    if (allSelected) {
                        tvRemainingMemory.setText("取消全选");
                        btnAction.setText("删除("+episodes.size()+")");
                        btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
                    } else {
                        tvRemainingMemory.setText("全选");
                        btnAction.setText("删除");
                        btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                    }
                }
                episodeAdapter.notifyDataSetChanged();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

}
