/*
 * Lists the downloaded albums kept in CacheStore and lets the user select and delete them in an
 * edit mode. initData loads the stored list into albums and builds a DownloadedAlbumAdapter over
 * it. initView wires the row tap, the select-all text and the delete button, and all of these read
 * and change the selected flags on those same AlbumModel objects. Deleting removes each album's
 * cached episode files and its play-history entry, then posts a ConfigStub event.
 * onDownloadChangeEvent and setUserVisibleHint both reload albums from CacheStore and switch
 * between the list and the empty-state layout.
 */
package com.cydarex.qkvideo.ui.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.ColorUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.base.BindEventBus;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.EnumAlbumVideoType;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.model.ConfigStub;
import app.util.M3u8SizeCalculator;
import app.util.MediaUtils;
import store.CacheStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindEventBus
public class DownloadDoneFragment extends BaseChildFragment {

    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.tv_remaining_memory)
    public TextView tvRemainingMemory;
    @BindView(R.id.btn_action)
    public TextView btnAction;
    @BindView(R.id.ll_action)
    public LinearLayout llAction;
    @BindView(R.id.ll_search_no_data)
    public LinearLayout llSearchNoData;
    private DownloadedAlbumAdapter adapter;
    /**
     * Starts as an empty list so the size checks work when nothing is stored; it is replaced by
     * the stored history list on load and on every refresh.
     */
    private List<AlbumModel> albums = new ArrayList<>();
    /**
     * Decides whether a row tap toggles that album's selection or opens its episodes; the adapter
     * keeps its own copy for drawing the check marks.
     */
    private boolean editMode;
    /**
     * True only when every album in albums is selected; it chooses the delete path that also
     * clears the whole downloaded store.
     */
    private boolean allSelected;

    @Override
    public int getLayoutId() {
        return R.layout.fragemnt_download_done;
    }

    public static Fragment newInstance() {
        return new DownloadDoneFragment();
    }

    /**
     * Entering edit mode shows the action bar with the delete button greyed. Leaving it hides the
     * bar but keeps each album's selected flag.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Can be called before initData has built the adapter, so the redraw is skipped then.
        if (null != adapter) {
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();
        }
        if (editMode) {
            llAction.setVisibility(View.VISIBLE);
            btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
            tvRemainingMemory.setTextColor(ColorUtils.getColor(R.color.default_font_black));
        } else {
            llAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        super.initView();
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // The select-all path deletes every album and then wipes the stored download
                // record in one call, instead of removing albums one at a time.
                if (allSelected) {
                    // Everything is selected: delete all cached files and clear the downloaded store
                    Iterator<AlbumModel> iterator = albums.iterator();
                    while (iterator.hasNext()) {
                        AlbumModel<?> model = iterator.next();
                        for (PlayEpisodesModel cacheEpisodes : model.getCacheEpisodesList()) {
                            // Removes the cached files of each episode downloaded for this album
                            // before the album leaves the list.
                            M3u8SizeCalculator.deleteCache(cacheEpisodes.getCacheFilePath());
                        }
                        CacheStore.getInstance().removeFromPlayHistory(model.getAlbumId());
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that removing from albums inside the loop would throw.
                        iterator.remove();
                    }
                    CacheStore.getInstance().clearDownloaded();
                    adapter.setNewData(new ArrayList<>());
                    adapter.notifyDataSetChanged();
                } else {
                    // Partial delete: only albums whose selected flag is set are removed, and the
                    // rest keep their order and selection.
                    Iterator<AlbumModel> iterator = albums.iterator();
                    while (iterator.hasNext()) {
                        AlbumModel<?> model = iterator.next();
                        if (model.ismIsSelected()) {
                            for (PlayEpisodesModel cacheEpisodes : model.getCacheEpisodesList()) {
                                M3u8SizeCalculator.deleteCache(cacheEpisodes.getCacheFilePath());
                            }
                            CacheStore.getInstance().removeFromPlayHistory(model.getAlbumId());
                            iterator.remove();
                        }
                    }
                    // Redraws the rows after albums, the list handed to the adapter, has shrunk.
                    adapter.notifyDataSetChanged();
                }
                // Resets the button to its plain, greyed label because nothing is selected after a
                // delete.
                btnAction.setText("删除");
                btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                allSelected = false;

                // After a delete the list may be empty, so the empty-state layout takes the list's
                // place.
                if (albums.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    llSearchNoData.setVisibility(View.VISIBLE);
                } else {
                    llSearchNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // Any registered ConfigStub subscriber, including onDownloadChangeEvent here,
                // reloads its list from CacheStore.
                EventBus.getDefault().post(new ConfigStub());
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // In edit mode a tap flips the album's flag and recounts all selections. For example, with
        // 3 albums and 2 selected the button shows the count 2 in orange. Selecting the third
        // gives 3 == 3, so allSelected becomes true and the select-all text changes to its cancel
        // wording.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            AlbumModel albumModel = albums.get(position);
            if (editMode) {
                albumModel.setmIsSelected(!albumModel.ismIsSelected());
                int selectCount = 0;
                for (AlbumModel model : albums) {
                    if (model.ismIsSelected()) {
                        selectCount++;
                    }
                }
                allSelected = selectCount == albums.size();
                if (selectCount == 0) {
                    btnAction.setText("删除");
                    btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                } else {
                    btnAction.setText("删除(" + selectCount + ")");
                    btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
                }
                if (allSelected) {
                    tvRemainingMemory.setText("取消全选");
                } else {
                    tvRemainingMemory.setText("全选");
                }
                adapter.notifyDataSetChanged();
            } else {
                // Outside edit mode a tap opens the episode screen for this album.
                DownloadEpisodesActivity.startActivity(getActivity(), albumModel);
            }
        });
        tvRemainingMemory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if (editMode) {
                    // Flips the select-all state and applies it to every album. With an empty list
                    // the labels stay unchanged because the loop body never runs.
                    allSelected = !allSelected;
                    for (AlbumModel model : albums) {
                        model.setmIsSelected(allSelected);
                        if (allSelected) {
                            tvRemainingMemory.setText("取消全选");
                            // The button count uses albums.size() because every album is now
                            // selected.
                            btnAction.setText("删除(" + albums.size() + ")");
                            btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
                        } else {
                            tvRemainingMemory.setText("全选");
                            btnAction.setText("删除");
                            btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Either the stored record or its history list may be null, and in that case albums stays
        // the empty list.
        UserHistoryModel downloaded = CacheStore.getInstance().getDownloaded();
        if (null != downloaded && null != downloaded.getHistoryList()) {
            albums = downloaded.getHistoryList();
        }
        // The adapter is built over albums here, so initView's listeners and setEditMode depend on
        // this having run.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DownloadedAlbumAdapter(R.layout.item_downloaded, albums);
        recyclerView.setAdapter(adapter);
        if (albums.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            llSearchNoData.setVisibility(View.VISIBLE);
        } else {
            llSearchNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread because it touches views. Being sticky, it also receives a sticky
     * ConfigStub posted before registration. Until initData has created the adapter, the event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onDownloadChangeEvent(ConfigStub event) {
        if (null != adapter) {
            UserHistoryModel last = CacheStore.getInstance().getDownloaded();
            if (null != last && null != last.getHistoryList()) {
                // Selection flags are not carried over here, unlike in setUserVisibleHint, so the
                // reloaded objects show the state stored with them.
                albums = last.getHistoryList();
            } else {
                albums = new ArrayList<>();
            }
            adapter.setNewData(albums);
            adapter.notifyDataSetChanged();
            if (albums.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                llSearchNoData.setVisibility(View.VISIBLE);
            } else {
                llSearchNoData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the list is reloaded so that downloads finished
        // elsewhere appear.
        if (isVisibleToUser && null != adapter) {
            UserHistoryModel last = CacheStore.getInstance().getDownloaded();
            if (null != last && null != last.getHistoryList()) {
                List<AlbumModel> models = last.getHistoryList();
                // Carry the current selection state over to the reloaded list
                for (AlbumModel model : albums) {
                    // Matches albums by id. An album selected before the reload keeps its check,
                    // and new albums keep the flag stored with them.
                    for (AlbumModel history : models) {
                        if (Objects.equals(model.getAlbumId(), history.getAlbumId())) {
                            history.setmIsSelected(model.ismIsSelected());
                        }
                    }
                }
                albums = models;
            } else {
                albums = new ArrayList<>();
            }
            adapter.setNewData(albums);
            adapter.notifyDataSetChanged();
            if (albums.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                llSearchNoData.setVisibility(View.VISIBLE);
            } else {
                llSearchNoData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws one downloaded album per row: name, cover, check mark in edit mode, and a summary of
     * episode count, total size and video type.
     */
    public static class DownloadedAlbumAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
        private boolean editMode;

        public DownloadedAlbumAdapter(int layoutResId, @Nullable List<AlbumModel> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, AlbumModel item) {
            helper.setText(R.id.tv_name, item.getName());
            ImageView imageView = helper.getView(R.id.image);
            ImageView imageCheck = helper.getView(R.id.image_check);
            if (editMode) {
                imageCheck.setVisibility(View.VISIBLE);
                // The check image's enabled state carries the album's selected flag.
                imageCheck.setEnabled(item.ismIsSelected());
            } else {
                imageCheck.setVisibility(View.GONE);
            }
            // The URL is kept as the view's tag, so a view already showing this cover is not
            // loaded again when the row is redrawn.
            if (null != item.getPicW() && !item.getPicW().equals(imageView.getTag())) {
                Glide.with(imageView).load(item.getPicW()).dontAnimate().skipMemoryCache(false).into(imageView);
                imageView.setTag(item.getPicW());
            }
            // The summary adds the video sizes of all cached episodes. For example, episodes of
            // 100 and 250 give 350, which MediaUtils.formatFileSize turns into readable text.
            int total = item.getCacheEpisodesList().size();
            long totalSize = 0;
            for (int i = 0; i < item.getCacheEpisodesList().size(); i++) {
                totalSize += ((PlayEpisodesModel) item.getCacheEpisodesList().get(i)).getVideoSize();
            }
            // getVideoType must hold a numeric string, otherwise Integer.parseInt throws
            // NumberFormatException while the row is drawn.
            helper.setText(R.id.tv_content, total + "个视频 / " + MediaUtils.formatFileSize(totalSize) + " / " + EnumAlbumVideoType.getStringByValue(Integer.parseInt(item.getVideoType())));
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }
    }
}
