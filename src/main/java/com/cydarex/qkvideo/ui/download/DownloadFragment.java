/*
 * Lists the episodes kept in the CacheStore downloading record and shows each one's cover, size,
 * speed, progress and state, and lets the user pause, resume, select and delete them. initData
 * loads the list, builds the adapter on it and registers the fragment with VideoDownloadManager.
 * The manager's onRunning, onStop2, onFail and onComplete callbacks then find the matching row by
 * play link and update it. initView wires the network listener and the click handlers and uses the
 * adapter that only initData creates, so initData must run first. Row state is 1 for downloading,
 * 2 for paused and 3 for failed, and editMode switches the action button and the free-space label
 * between toggling all tasks and deleting or selecting rows.
 */
package com.cydarex.qkvideo.ui.download;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import media.proxy.util.ProxyUtils;

import butterknife.BindView;

import com.arialyy.aria.core.task.DownloadTask;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.DownloadTaskEntity;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;

import app.model.ConfigStub;
import app.preload.VideoDownloadManager;
import app.dialog.PermissionDialog2;
import app.util.LogUtil;
import app.util.M3u8SizeCalculator;
import app.util.MediaUtils;
import store.CacheStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Every download task the manager reports reaches the four TaskCallback methods below, and each
 * one scans the whole list to find the row whose play link matches the task.
 */
public class DownloadFragment extends BaseChildFragment implements VideoDownloadManager.TaskCallback{
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.tv_remaining_memory)
    public TextView tvRemainingMemory;
    @BindView(R.id.btn_action)
    public TextView btnAction;
    @BindView(R.id.ll_search_no_data)
    public LinearLayout llSearchNoData;
    private String title;
    //编辑模式标识

    private boolean editMode;
    private boolean allSelected;
    //数据源
    private List<AlbumModel> albumList = new ArrayList<>();
    private List<AlbumModel> tempAlbumList = new ArrayList<>();
    private DownloadAdapter adapter;

    /**
     * True means the button reads "全部开始" (start all) because no row was seen downloading; false
     * means at least one row is in state 1 and the button offers "全部暂停" (pause all). It starts
     * true, so an empty list or a list with nothing running offers start. toggleAllTasks flips it
     * before acting, and the network listener sets it to false on purpose so that the flip lands
     * on pause.
     */
    private boolean allStarted = true;
    public static Fragment newInstance() {
        return new DownloadFragment();
    }

    /**
     * Binds one AlbumModel per row from the item_downloading layout. The editable flag adds the
     * selection checkbox column, and the fragment sets it through setEditable from setEditMode.
     */
    public static class DownloadAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
        private boolean editable;
        private int headerCount = 0;

        public DownloadAdapter(int layoutResId, @Nullable List<AlbumModel> data) {
            super(layoutResId, data);
        }

        /**
         * Fallback size for a row whose own entity still has size 0, read from the cached
         * downloading record by episode name. It returns 0 when the name is not found, which
         * leaves the "---" placeholder in place.
         */
        private long getSavedVideoSize(String name) {
            AlbumModel savedAlbum = CacheStore.getInstance().findDownloading(name);
            if (savedAlbum == null) {
                return 0;
            }
            return savedAlbum.getDownloadTaskEntity().getVideoSize();
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, AlbumModel item) {
            helper.setText(R.id.tv_name, item.getName());
            helper.setText(R.id.tv_num, item.getmCacheEpisodes().getName());
            ImageView ivCover = helper.getView(R.id.image);
            TextView tvMsg = helper.getView(R.id.tv_error_msg);
            ImageView checkbox = helper.getView(R.id.image_check);
            ImageView startPauseIcon = helper.getView(R.id.image_pause_play);
            // The checkbox shows only in edit mode, and its enabled flag mirrors the row's
            // selection, so selected and unselected rows are told apart by the view's enabled
            // state.
            if (editable) {
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setEnabled(item.ismIsSelected());
            } else {
                checkbox.setVisibility(View.GONE);
            }
            ProgressBar progressBar = helper.getView(R.id.progress);
            // The tag holds the picture URL last loaded into this recycled ImageView. Glide is
            // only asked again when the row's URL differs from it, so the frequent
            // notifyDataSetChanged calls from progress updates do not reload the same cover.
            if (!Objects.equals(item.getPicW(), ivCover.getTag())) {
                Glide.with(ivCover)
                        .load(item.getPicW())
                        .dontAnimate()
                        .skipMemoryCache(false)
                        .into(ivCover);
                ivCover.setTag(item.getPicW());
            }
            final DownloadTaskEntity taskEntity = item.getDownloadTaskEntity();
            String speed = MediaUtils.formatFileSize(taskEntity.getSpeed());
            String totalSize = MediaUtils.formatFileSize(taskEntity.getVideoSize());
            // A progress of 0 means the entity has nothing stored yet, so the manager is asked by
            // task id and the answer is written back into the entity, where later binds reuse it.
            if (taskEntity.getCurrentProgress() == 0) {
                taskEntity.setCurrentProgress(VideoDownloadManager.getInstance()
                        .getProgress(taskEntity.getTaskId()));
            }
            String current = MediaUtils.formatFileSize(taskEntity.getCurrentProgress());
            // When the size is unknown, "---" is shown unless the cached record already has a
            // size. The async calculation in initData stores its result there.
            if (taskEntity.getVideoSize() == 0) {
                helper.setText(R.id.tv_progress, "---");
                LogUtil.logError("TAG", "downloadTaskEntity.getVideoSize() == 0");
                long savedVideoSize = getSavedVideoSize(taskEntity.getName());
                if (savedVideoSize != 0) {
                    helper.setText(R.id.tv_progress, MediaUtils.formatFileSize(savedVideoSize));
                }
            } else {
                helper.setText(R.id.tv_progress, totalSize);
            }
            helper.setText(R.id.tv_net_speed, speed + "/s");
            progressBar.setProgress(taskEntity.getPercent());
            // When no percent was reported but the size is known, the percent is derived from
            // bytes. For example, 30,000,000 of 120,000,000 bytes gives 3,000,000,000 /
            // 120,000,000 = 25. The multiplication runs in long before the int cast.
            if (taskEntity.getPercent() == 0 && taskEntity.getVideoSize() != 0) {
                progressBar.setProgress((int) (taskEntity.getCurrentProgress() * 100 / taskEntity.getVideoSize()));
            }
            int state = taskEntity.getTaskState();
            // Any state outside 1 to 3 leaves the icon and the message visibility as the view's
            // previous binding set them.
            switch (state) {
                case 1: // DOWNLOADING
                    startPauseIcon.setImageResource(R.drawable.ic_download_pause);
                    tvMsg.setVisibility(View.GONE);
                    break;
                case 2: // PAUSED
                    startPauseIcon.setImageResource(R.drawable.ic_download_continue);
                    tvMsg.setVisibility(View.GONE);
                    break;
                case 3: // FAILED
                    startPauseIcon.setImageResource(R.drawable.ic_download_continue);
                    tvMsg.setVisibility(View.VISIBLE);
                    break;
            }
            // Registers the root view as a child click target, so taps on it reach
            // onItemChildClick and from there handleItemClick.
            helper.addOnClickListener(R.id.root);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragemnt_download;
    }
    private long lastRefreshTime = 0L;

    @Override
    public void initData() {
        // appConfig is read here and read again on every network reconnect. checkNetworkBlocked
        // and toggleAllTasks take isAllowTraffic from it.
        appConfig = CacheStore.getInstance().getAppConfig("");
        // This pool subclass only delegates to the default getRecycledView, so it behaves like a
        // plain pool.
        RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool() {
            @Override
            @Nullable
            public RecyclerView.ViewHolder getRecycledView(int viewType) {
                return super.getRecycledView(viewType);
            }
        };
        recyclerView.setRecycledViewPool(recycledViewPool);
        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Without a cached record, albumList stays the empty list from the field initializer, and
        // the no-data view is shown below.
        UserHistoryModel downloadingCache = CacheStore.getInstance().getDownloading();
        if (null != downloadingCache) {
            albumList = downloadingCache.getHistoryList();
        }
        adapter = new DownloadAdapter(R.layout.item_downloading, albumList);
        recyclerView.setAdapter(adapter);
        // Registered here and removed in onDestroy, so the callbacks below only run while the
        // fragment exists.
        VideoDownloadManager.getInstance().addListener(this);
        if (albumList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            llSearchNoData.setVisibility(View.VISIBLE);
        } else {
            llSearchNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Each row's state is reset from isTaskRunning rather than taken from the cache: a
            // running task gives 1 and anything else gives 2, so a cached failed state 3 is not
            // restored. A single running row makes allStarted false, so the button offers pause
            // all.
            for (AlbumModel model : albumList) {
                long taskID = model.getDownloadTaskEntity().getTaskId();
                boolean downloading = VideoDownloadManager.getInstance().isTaskRunning(taskID);
                if (downloading){
                    allStarted = false;
                }
                model.getDownloadTaskEntity().setTaskState(downloading ? 1 : 2);
            }
            btnAction.setText(allStarted ? "全部开始" : "全部暂停");
            btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_black));
        }
        // The free-space label is built from three spans: a black prefix, the orange formatted
        // size and a black suffix. setEditMode rebuilds the same spans when leaving edit mode.
        String formattedSpace = MediaUtils.formatFileSize(SDCardUtils.getExternalAvailableSize());
        SpanUtils with = SpanUtils.with(tvRemainingMemory).append("剩余空间")
                .setForegroundColor(ColorUtils.getColor(R.color.default_font_black))
                .append(formattedSpace)
                .setForegroundColor(ColorUtils.getColor(R.color.default_font_orange))
                .append("可用")
                .setForegroundColor(ColorUtils.getColor(R.color.default_font_black));
        with.create();
        // Rows whose size is still 0 get an async m3u8 size calculation. The result is set on the
        // row's own entity and saved back to the cache, but no adapter notify follows, so the new
        // size appears at the next rebind.
        for (AlbumModel album : albumList) {
            DownloadTaskEntity taskEntity = album.getDownloadTaskEntity();
            if (taskEntity.getVideoSize() == 0) {
                M3u8SizeCalculator.calculateSizeAsync(taskEntity.getRawUrl(),new M3u8SizeCalculator.SizeCallback() {

                    @Override
                    public void onSuccess(long totalSize) {
                        // mended as in the download drawer: saved only while the episode is still downloading (a size
                        // found after the download finished put it back among the downloading ones)
                        if (CacheStore.getInstance().findDownloading(taskEntity.getName()) == null) return;
                        LogUtil.logError("getM3U8VideoSize", "onVideoSizeReceived" + totalSize);
                        // The entity set here is the same object the row binds, so the next
                        // convert shows this size directly instead of going through
                        // getSavedVideoSize.
                        taskEntity.setVideoSize(totalSize);
                        album.setDownloadTaskEntity(taskEntity);
                        CacheStore.getInstance().addDownloading(album);
                    }

                    @Override
                    public void onError(IOException e) {
                        // A failed calculation is only printed, so the size stays 0 and the row
                        // keeps "---" unless some other source fills it.
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations are undone here, so neither the download manager nor a network change
        // reaches this fragment's views after it is destroyed.
        VideoDownloadManager.getInstance().removeListener(this);
        if (networkListener != null) {
            NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
        }
    }

    @Override
    public void onComplete(DownloadTask task) {
        // A row matches a task when its play link isSameUrl as either the raw task key or the key
        // converted by ProxyUtils.convertKey. onFail, onStop2 and onRunning use the same test. A
        // matched row is removed from the adapter.
        if (albumList != null && task != null) {
            for (int i = 0; i < albumList.size(); i++) {
                AlbumModel albumModel = albumList.get(i);
                String aliasUrl = ProxyUtils.convertKey(task.getKey());
                if (VideoDownloadManager.getInstance().isSameUrl(albumModel.getDownloadTaskEntity().getPlayLink(), task.getKey()) ||
                        VideoDownloadManager.getInstance().isSameUrl(albumModel.getDownloadTaskEntity().getPlayLink(), aliasUrl)) {
                    adapter.remove(i);
                    LogUtil.logError("TAG", "task.getConvertSpeed():" + task.getConvertSpeed());
                }
            }
            // In edit mode the label counts the selected rows that remain. Outside
            // edit mode allStarted is recomputed: it is false if any row is still in state 1.
            if (editMode) {
                int selectedCount = 0;
                for (AlbumModel model : adapter.getData()) {
                    if (model.ismIsSelected()) {
                        selectedCount++;
                    }
                }
                if (selectedCount == 0) {
                    btnAction.setText("删除");
                    btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                } else {
                    btnAction.setText("删除(" + selectedCount + ")");
                    btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
                }
            } else {
                // With nothing left, the no-data view is shown and the button text is reset to
                // start all. Only the text changes here; allStarted keeps its current value.
                if (adapter.getData().size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    llSearchNoData.setVisibility(View.VISIBLE);
                    btnAction.setText("全部开始");
                } else {
                    allStarted = true;
                    for (AlbumModel albumModel : albumList) {
                        if (albumModel.getDownloadTaskEntity().getTaskState() == 1) {
                            allStarted = false;
                        }
                    }
                    btnAction.setText(allStarted ? "全部开始" : "全部暂停");
                    recyclerView.setVisibility(View.VISIBLE);
                    llSearchNoData.setVisibility(View.GONE);
                }
                btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_black));
            }
        }
     }

    @Override
    public void onFail(DownloadTask task) {
        // This guard also needs the adapter data to be non-empty. A matched row gets state 3, so
        // convert shows the error message and the continue icon.
        if ((albumList != null) && (adapter.getData().size() > 0) && (task != null)) {
            for (int i = 0; i < albumList.size(); i++) {
                AlbumModel albumModel = albumList.get(i);
                LogUtil.logError("TAG-onTaskFail", "albumModel.getDownloadTaskEntity().getPlayLink()" + albumModel.getDownloadTaskEntity().getPlayLink());
                String aliasUrl = ProxyUtils.convertKey(task.getKey());
                if (VideoDownloadManager.getInstance().isSameUrl(albumModel.getDownloadTaskEntity().getPlayLink(), task.getKey()) ||
                        VideoDownloadManager.getInstance().isSameUrl(albumModel.getDownloadTaskEntity().getPlayLink(), aliasUrl)) {
                    albumModel.getDownloadTaskEntity().setTaskState(3);
                    adapter.notifyDataSetChanged();
                }
            }
        }
     }

    @Override
    public void onStop2(DownloadTask task) {
        if ((albumList != null) && (adapter.getData().size() > 0) && (task != null)) {
            for (int i = 0; i <albumList.size() ; i++) {
                AlbumModel albumModel = albumList.get(i);
                String aliasUrl = ProxyUtils.convertKey(task.getKey());
                if (VideoDownloadManager.getInstance().isSameUrl(albumModel.getDownloadTaskEntity().getPlayLink(), task.getKey()) ||
                        VideoDownloadManager.getInstance().isSameUrl(albumModel.getDownloadTaskEntity().getPlayLink(), aliasUrl)) {
                    // A stopped task hands its last byte counts, speed and file size to the row,
                    // so the paused row keeps showing where it stopped.
                    adapter.getData().get(i).getDownloadTaskEntity().setConvertSpeed(task.getConvertSpeed());
                    adapter.getData().get(i).getDownloadTaskEntity().setConvertFileSize(task.getConvertFileSize());
                    adapter.getData().get(i).getDownloadTaskEntity().setConvertCurrentProgress(task.getConvertCurrentProgress());
                    adapter.getData().get(i).getDownloadTaskEntity().setCurrentProgress(task.getCurrentProgress());
                    adapter.getData().get(i).getDownloadTaskEntity().setVideoSize(task.getFileSize());
                    adapter.getData().get(i).getDownloadTaskEntity().setSpeed(task.getSpeed());
                    // a stopped task shows paused (a running update that lands after a pause left it shown downloading, and a tap then could not resume it)
                    adapter.getData().get(i).getDownloadTaskEntity().setTaskState(2);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onRunning(DownloadTask task) {
        // Every running update copies all of the task's figures into the matched row and sets
        // state 1, but the redraw below is rate-limited.
        if (task != null && albumList != null && adapter.getData().size() > 0) {
            for (int i = 0; i < albumList.size(); i++) {
                AlbumModel albumModel = albumList.get(i);
                LogUtil.logError("TAG-onTaskRunning", "albumModel.getDownloadTaskEntity().getPlayLink()" + albumModel.getDownloadTaskEntity().getPlayLink());
                String aliasUrl = ProxyUtils.convertKey(task.getKey());
                if (VideoDownloadManager.getInstance().isSameUrl(albumModel.getDownloadTaskEntity().getPlayLink(), task.getKey()) ||
                        VideoDownloadManager.getInstance().isSameUrl(albumModel.getDownloadTaskEntity().getPlayLink(), aliasUrl)) {
                    albumModel.getDownloadTaskEntity().setConvertSpeed(task.getConvertSpeed());
                    albumModel.getDownloadTaskEntity().setConvertFileSize(task.getConvertFileSize());
                    albumModel.getDownloadTaskEntity().setConvertCurrentProgress(task.getConvertCurrentProgress());
                    albumModel.getDownloadTaskEntity().setCurrentProgress(task.getCurrentProgress());
                    albumModel.getDownloadTaskEntity().setVideoSize(task.getFileSize());
                    albumModel.getDownloadTaskEntity().setSpeed(task.getSpeed());
                    albumModel.getDownloadTaskEntity().setTaskState(1);
                    albumModel.getDownloadTaskEntity().setPercent(task.getPercent());

                    // lastRefreshTime is shared by all rows. After a redraw at t=0, updates at 800
                    // and 1400 ms only store data, and the one at 1600 ms redraws every row.
                    // Because the field starts at 0, the first update always redraws.
                    if (System.currentTimeMillis() - lastRefreshTime > 1500) {  // 每1500ms刷新一次
                        lastRefreshTime = System.currentTimeMillis();
                        adapter.notifyDataSetChanged();
                    }
                }

            }
         }
     }


    @Override
    public void initView() {
        super.initView();
        // Reacts to reconnects only; a disconnect does nothing here.
        networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
                appConfig = CacheStore.getInstance().getAppConfig("");
                // On mobile data without traffic allowed, allStarted is set to false first so that
                // toggleAllTasks flips it to true and takes the stop-all branch. A toggle within 2
                // seconds of the last one is refused by the debounce, and then nothing is stopped.
                if (NetworkUtils.isConnected() && networkType != NetworkUtils.NetworkType.NETWORK_WIFI && !appConfig.isAllowTraffic()){
                    allStarted = false;
                    checkPermissionAndToggle();
                }else if (NetworkUtils.isConnected() && networkType != NetworkUtils.NetworkType.NETWORK_WIFI&& appConfig.isAllowTraffic()){
                    ToastUtils.showShort("正在使用流量下载");
                }
            }
        };
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Outside edit mode a tap closes the host activity and opens VideoActivity for the
                // row. In edit mode it toggles the row's selection and recounts.
                AlbumModel albumModel = albumList.get(position);
                if (editMode) {
                    albumModel.setmIsSelected(!albumModel.ismIsSelected());
                    int selectedCount = 0;
                    for (AlbumModel model : albumList) {
                        if (model.ismIsSelected()) {
                            selectedCount++;
                        }
                    }
                    // allSelected is true only when every row is selected. For example, 3 of 3
                    // selected gives orange "删除(3)" and "取消全选", and 0 selected gives a gray "删除".
                    allSelected = (selectedCount == albumList.size());
                    if (selectedCount == 0) {
                        btnAction.setText("删除");
                        btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                    } else {
                        btnAction.setText("删除(" + (selectedCount) + ")");
                        btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
                    }
                    if (allSelected) {
                        tvRemainingMemory.setText("取消全选");
                    } else {
                        tvRemainingMemory.setText("全选");
                    }
                    tvRemainingMemory.setTextColor(ColorUtils.getColor(R.color.default_font_black));
                    DownloadFragment.this.adapter.notifyDataSetChanged();
                } else {

                    getActivity().finish();
                    VideoActivity.showLaunch(getContext(), albumModel);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.root:
                        // Starting or pausing a row needs the STORAGE group. If it is granted,
                        // handleItemClick runs at once or after the request. If it is denied, a
                        // PermissionDialog2 and a toast point the user to the system settings.
                        if(!PermissionUtils.isGranted("STORAGE")){
                            PermissionUtils.permissionGroup("STORAGE")
                                    .callback(new PermissionUtils.SimpleCallback() {
                                        @Override
                                        public void onGranted() {
                                            handleItemClick(position);
                                        }

                                        @Override
                                        public void onDenied() {
                                            PermissionDialog2 dialog = new PermissionDialog2(getActivity());
                                            dialog.show();
                                            ToastUtils.showShort("请前往系统设置页面打开储存权限");
                                        }
                                    }).request();
                        }else {
                            handleItemClick(position);
                        }
                }
            }
        });
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Delete-all gives the adapter a fresh empty list and clears the cache first.
                    // albumList still holds the rows at that point, so the loop can cancel each
                    // task id before the list is cleared.
                    if(allSelected){
                        recyclerView.setVisibility(View.GONE);
                        llSearchNoData.setVisibility(View.VISIBLE);
                        adapter.setNewData(new ArrayList<>());
                        adapter.notifyDataSetChanged();
                        CacheStore.getInstance().clearDownloading();
                        for (int i=0; i <albumList.size() ; i++) {
                            AlbumModel albumModel = albumList.get(i);
                            DownloadTaskEntity taskEntity = albumModel.getDownloadTaskEntity();
                            VideoDownloadManager.getInstance().cancelTask(taskEntity.getTaskId());
                        }
                        albumList.clear();
                    }else {
                        // The explicit iterator allows removal while walking. Each selected row is
                        // dropped from the cache by name, then from the list, then its task is
                        // cancelled.
                        for (Iterator<AlbumModel> iterator = albumList.iterator(); iterator.hasNext();){
                            AlbumModel model = iterator.next();
                            if (model.ismIsSelected()){
                                DownloadTaskEntity taskEntity = model.getDownloadTaskEntity();
                                CacheStore.getInstance().removeDownloading(taskEntity.getName());
                                iterator.remove();
                                VideoDownloadManager.getInstance().cancelTask(taskEntity.getTaskId());
                            }
                        }
                        if ( adapter.getData().size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            llSearchNoData.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            llSearchNoData.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // After either delete path the button returns to a gray "删除" and allSelected
                    // is reset, then a ConfigStub is posted on the default EventBus.
                    btnAction.setText("删除");
                    btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                    allSelected = false;
                    EventBus.getDefault().post(new ConfigStub());
                } else {
                    // Outside edit mode the network check comes first and stops here with its own
                    // toast. The permission check and the toggle follow.
                    if(checkNetworkBlocked()){
                        return;
                    }
                    checkPermissionAndToggle();
                }
            }
        });
        tvRemainingMemory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Select-all flips allSelected and applies it to every row. The labels are set
                    // inside the loop, so with an empty list they stay as they were.
                    allSelected = !allSelected;
                    for (AlbumModel albumModel : albumList) {
                        albumModel.setmIsSelected(allSelected);
                        if (allSelected) {
                            tvRemainingMemory.setText("取消全选");
                            btnAction.setText("删除(" + albumList.size() + ")");
                            btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
                        } else {
                            tvRemainingMemory.setText("全选");
                            btnAction.setText("删除");
                            btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                        }
                        tvRemainingMemory.setTextColor(ColorUtils.getColor(R.color.default_font_black));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Returns true after a toast when the device is offline, or when it is on a non-Wi-Fi network
     * and the config does not allow traffic. Callers then return without doing anything else. For
     * example, a connected mobile network with isAllowTraffic false gives true.
     */
    private boolean checkNetworkBlocked() {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        if(!NetworkUtils.isConnected()){
            ToastUtils.showShort("请打开网络进行下载");
            return true;
        } else if (networkType != NetworkUtils.NetworkType.NETWORK_WIFI && !appConfig.isAllowTraffic()) {
            ToastUtils.showShort("请打开wifi进行下载或者打开允许流量下载开关");
             return true;
        }
        return false;
    }
    private AppConfigBean appConfig;
    private NetworkUtils.OnNetworkStatusChangedListener networkListener;

    /**
     * Outside edit mode this pauses or resumes one row and recomputes the button. In edit mode it
     * toggles the row's selection the same way onItemClick does.
     */
    private void handleItemClick(int position) {
             if (!editMode) {
                 NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
                 if(checkNetworkBlocked()){
                     return;
                 }
                // Rows in state 1 are counted before this row changes. The limit of three uses
                // this count and applies only when starting a row.
                int downloadingCount = 0;
                for (AlbumModel albumModel : albumList) {
                    if (1 == albumModel.getDownloadTaskEntity().getTaskState()) {
                        downloadingCount++;
                    }
                }
                 final DownloadTaskEntity taskEntity = albumList.get(position).getDownloadTaskEntity();
                long taskId = taskEntity.getTaskId();
                boolean running = VideoDownloadManager.getInstance().isTaskRunning(taskId);
                //true 暂停 false 继续
                boolean pause = taskEntity.getTaskState() == 1;
                // Either sign is enough to pause: the manager reporting the task as running, or
                // the row showing state 1.
                if (running || pause) {
                    VideoDownloadManager.getInstance().stopTask(taskId);
                } else {
                    // With three rows already in state 1, a fourth start is refused with a toast
                    // and nothing changes.
                    if (downloadingCount >= 3) {
                        ToastUtils.showShort("最多同时下载三个视频");
                        return;
                    }
                    // When the resume fails, the task id and state are copied from the cached
                    // entry with the same name. The copied state is then overwritten by the
                    // assignment below.
                    boolean success = VideoDownloadManager.getInstance().resumeM3u8Task(taskId);
                    if (!success) {
                        UserHistoryModel model1 = CacheStore.getInstance().getDownloading();
                        if (null != model1) {
                            List<AlbumModel> albumModels = model1.getHistoryList();
                             for (int i = 0; i < albumModels.size(); i++) {
                                 if (Objects.equals(albumModels.get(i).getDownloadTaskEntity().getName(), taskEntity.getName())) {
                                    taskEntity.setTaskId(albumModels.get(i).getDownloadTaskEntity().getTaskId());
                                    taskEntity.setTaskState(albumModels.get(i).getDownloadTaskEntity().getTaskState());
                                }
                            }
                        }
                    }
                }
                // The final row state follows the branch taken above (a pause gives 2,
                // otherwise 1).
                taskEntity.setTaskState((running || pause) ? 2 : 1);
                // allStarted is rebuilt from every row, so one row in state 1 makes the button
                // offer pause all.
                allStarted = true;
                for (AlbumModel albumModel : albumList) {
                    //有任意一个正在下载，所有的状态都是全部暂停
                    if (albumModel.getDownloadTaskEntity().getTaskState() == 1) {
                        allStarted = false;
                    }
                }
                 btnAction.setText(allStarted ? "全部开始" : "全部暂停");
                btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_black));
                adapter.notifyDataSetChanged();
            } else {
                AlbumModel albumModel = albumList.get(position);
                albumModel.setmIsSelected(!albumModel.ismIsSelected());
                 int selectedCount = 0;
                for (AlbumModel model : albumList) {
                    if (model.ismIsSelected()) {
                        selectedCount++;
                    }
                }
                 allSelected = (selectedCount == albumList.size());
                 if (selectedCount == 0) {
                    btnAction.setText("删除");
                    btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
                } else {
                    btnAction.setText("删除(" + (selectedCount) + ")");
                    btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_orange));
                }
                 // Same label rules as onItemClick: "取消全选" only when every row is selected.
                 if (allSelected) {
                    tvRemainingMemory.setText("取消全选");
                } else {
                    tvRemainingMemory.setText("全选");
                }
                 tvRemainingMemory.setTextColor(ColorUtils.getColor(R.color.default_font_black));
                adapter.notifyDataSetChanged();
            }
        }
    private long lastToggleTime = 0;
    private boolean trafficBlocked;

    /**
     * Refuses with a toast when there are no rows. Otherwise it runs toggleAllTasks directly if
     * STORAGE is granted, or after the permission request succeeds; a denial shows the settings
     * dialog and a toast.
     */
    private void checkPermissionAndToggle() {

        // 检查列表是否为空
        //检测权限
        if(albumList.size() == 0){
            ToastUtils.showShort("没有可以操作的任务");
            return;
        }
        if (!PermissionUtils.isGranted("STORAGE")) {
            PermissionUtils.permissionGroup("STORAGE")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // 权限已获取，执行原有操作
                            toggleAllTasks();
                        }

                        @Override
                        public void onDenied() {
                            PermissionDialog2 dialog = new PermissionDialog2(getActivity());
                            dialog.show();
                            ToastUtils.showShort("请前往系统设置页面打开储存权限");
                        }
                    }).request();
        } else {
            toggleAllTasks(); // 已有权限，直接执行
        }
    }

    /**
     * Pauses every task or starts them, depending on the flipped allStarted, after a 2-second
     * debounce.
     */
    private void toggleAllTasks() {
        // 防抖检测（2秒内不重复执行）
        long currentTime = System.currentTimeMillis();
        // Example: a toggle at t=10,000 ms stores that time, a tap at 11,500 ms is 1,500 ms later
        // and is refused, and a tap at 12,100 ms runs. The toast uses the allStarted value left by
        // the previous toggle, so it names the action that toggle began.
        if (currentTime - lastToggleTime < 2000) {
            ToastUtils.showShort(allStarted ? "正在暂停任务,请勿重复点击" : "正在启动任务,请勿重复点击");
            return;
        }
        lastToggleTime = currentTime;

        // 切换状态并更新UI
        allStarted = !allStarted;
        if (btnAction != null) {
            btnAction.setText(allStarted ? "全部开始" : "全部暂停");
            btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_black));
        }

        List<Long> taskIds = new ArrayList<>();
        for (AlbumModel albumModel : albumList) {
            taskIds.add(albumModel.getDownloadTaskEntity().getTaskId());
            albumModel.getDownloadTaskEntity().setTaskState(allStarted ? 2 : 1);
        }

        if (allStarted) {
            // 全部暂停逻辑
            VideoDownloadManager.getInstance().stopAllTasks();
        } else {
            // 全部开始逻辑
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
            boolean networkConnected =  NetworkUtils.isConnected();

            // On mobile data without traffic allowed, a start is refused with a toast and the
            // method returns before resumeTasks and before the final notify.
            if (networkConnected && networkType != NetworkUtils.NetworkType.NETWORK_WIFI && !appConfig.isAllowTraffic()) {
                ToastUtils.showShort("请打开WIFI进行下载");
                 trafficBlocked = false;
                return;
            }

            // 处理下载数量限制
            final int MAX_CONCURRENT_DOWNLOADS = 3;

            // After resuming, the list is reloaded from the cache and only the first three rows
            // are marked downloading. With 5 rows, rows 1 to 3 get state 1 and rows 4 and 5 get
            // state 2.
            if (taskIds.size() != 0) {
                VideoDownloadManager.getInstance().resumeTasks(taskIds);
                UserHistoryModel downloading = CacheStore.getInstance().getDownloading();
                if (downloading != null) {
                    albumList = downloading.getHistoryList();
                    int count = 0;
                    for (AlbumModel model : albumList) {
                        count ++;
                        DownloadTaskEntity taskEntity = model.getDownloadTaskEntity();
                        if (count <=MAX_CONCURRENT_DOWNLOADS ){
                            taskEntity.setTaskState(1);
                        }else {
                            taskEntity.setTaskState(2);
                        }

                    }
                    // setNewData hands the reloaded list to the adapter, so albumList and the
                    // adapter data refer to the same list again.
                    adapter.setNewData(albumList);
                }
            }
        }

        adapter.notifyDataSetChanged();
     }

    /**
     * Switches both header controls between their two roles. Entering edit mode shows a gray "删除"
     * and "全选". Leaving it restores the toggle text from allStarted and rebuilds the free-space
     * spans with a fresh size reading. The adapter is then told to show or hide the checkboxes.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        String formattedSpace = MediaUtils.formatFileSize(SDCardUtils.getExternalAvailableSize());
        if (editMode) {
            btnAction.setText("删除");
            btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_gray_small));
            tvRemainingMemory.setText("全选");
            tvRemainingMemory.setTextColor(ColorUtils.getColor(R.color.default_font_black));
        } else {
            btnAction.setText(allStarted ? "全部开始" : "全部暂停");
            btnAction.setTextColor(ColorUtils.getColor(R.color.default_font_black));
            SpanUtils with = SpanUtils.with(tvRemainingMemory).append("剩余空间")
                    .setForegroundColor(ColorUtils.getColor(R.color.default_font_black))
                    .append(formattedSpace).setForegroundColor(ColorUtils.getColor(R.color.default_font_orange))
                    .append("可用")
                    .setForegroundColor(ColorUtils.getColor(R.color.default_font_black));
            with.create();
        }
        adapter.setEditable(editMode);
        adapter.notifyDataSetChanged();
     }
}
