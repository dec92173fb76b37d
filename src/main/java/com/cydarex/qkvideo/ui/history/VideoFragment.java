/*
 * Shows the play history as a vertical list, with an edit mode for selecting and deleting several
 * entries at once. Data comes from the server when the app has a token. Otherwise, or when the
 * request fails, it falls back to the locally cached history. In edit mode a row tap toggles that
 * row's selection, and the bottom bar offers select-all and delete. Deleting removes the rows and
 * their ids from the app-wide history list and the local cache, then sends one remote delete
 * request. The edit flag and the allSelected flag are shared state kept in step with the bottom
 * bar labels.
 */
package com.cydarex.qkvideo.ui.history;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.base.BaseRecyclerView;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PlayRecordBean;
import com.cydarex.qkvideo.bean.PlayRecordDeleteBean;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.UserBean;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import app.api.ApiService;
import app.net.DefaultApiObserver;
import app.util.LogUtil;
import store.CacheStore;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class VideoFragment extends BaseChildFragment {
    @BindView(R.id.user_history_recycler_view)
    public BaseRecyclerView userHistoryRecycler;
    @BindView(R.id.bottom_btn_select_all)
    public TextView bottomBtnSelectAll;
    @BindView(R.id.bottom_btn_delete)
    public TextView bottomBtnDelete;
    @BindView(R.id.bottom_edit_view)
    public LinearLayout bottomEditView;
    /**
     * Bundle key for the starting edit-mode flag; newInstance writes it and initData reads it
     * once.
     */
    private static final String ARGUMENT_KEY = "data";
    private SelectionAdapter adapter;
    private boolean editMode;
    /**
     * Disposable of the latest history request; onStart disposes a still-running earlier one
     * before replacing it, so only the newest request keeps its callbacks.
     */
    public Disposable subscription;
    /**
     * Mirrors the select-all button label; it only becomes true through that button, so selecting
     * every row by hand leaves it false.
     */
    private boolean allSelected = false;

    /**
     * The boolean becomes the starting edit mode when initData runs.
     */
    public static VideoFragment newInstance(boolean bundle) {
        VideoFragment myFragment = new VideoFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGUMENT_KEY, bundle);
        myFragment.setArguments(arguments);
        return myFragment;
    }
    /**
     * While the views are not bound, only the flag is stored. Entering edit mode clears every
     * row's selection and the select-all state, so each session starts with nothing selected.
     * Leaving it only hides the bar and refreshes the rows.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (bottomEditView != null) {
            bottomEditView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            List<AlbumModel> data = adapter.getData();
            adapter.setEditMode(this.editMode);
            if (this.editMode) {
                allSelected = false;
                bottomBtnSelectAll.setText("全选");
                for (int i = 0; i < data.size(); i++) {
                    AlbumModel albumModel = data.get(i);
                    albumModel.setmIsSelected(false);
                    adapter.setData(i, albumModel);
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_history_video;
    }

    @Override
    public void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new SelectionAdapter(R.layout.box_user_history);
        userHistoryRecycler.setLayoutManager(layoutManager);
        userHistoryRecycler.setAdapter(adapter);
        View emptyView = createEmptyView(userHistoryRecycler);
        adapter.setEmptyView(emptyView);

        // Reads the flag set by newInstance, so the fragment is expected to carry arguments, as
        // newInstance provides.
        editMode = getArguments().getBoolean(ARGUMENT_KEY);
        bottomEditView.setVisibility(editMode ? View.VISIBLE : View.GONE);

        // Asks for confirmation only when at least one row is selected; with none, a toast is
        // shown and nothing changes.
        bottomBtnDelete.setOnClickListener(v -> {
            int byCheck = getSelectedCount();
            if (byCheck == 0) {
                ToastUtils.showShort("未选泽任何数据");
            } else {
                new XPopup.Builder(getContext()).asConfirm("提醒", "是否确认删除", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteSelectedItems();
                    }
                }).show();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = adapter.getItem(position);
                if (item instanceof AlbumModel) {
                    AlbumModel albumModel = (AlbumModel) item;
                    // Outside edit mode a tap tags the album with the history source and opens the
                    // player; in edit mode it toggles the row. Example: three rows are all
                    // selected via select-all and one is tapped. allSelected turns false, the
                    // label resets, and the delete button shows a count of 2.
                    if (!editMode) {
                        albumModel.setmRefer("观看历史");
                        VideoActivity.showLaunch(getContext(), albumModel);
                    } else {
                        albumModel.setmIsSelected(!albumModel.ismIsSelected());
                        if (allSelected && !albumModel.ismIsSelected()) {
                            allSelected = false;
                            bottomBtnSelectAll.setText("全选");
                        }
                        adapter.setData(position, albumModel);
                        adapter.notifyItemChanged(position);
                        bottomBtnDelete.setText("删除(" + getSelectedCount() + ")");
                    }
                }
            }
        });
        // Toggles between selecting and clearing every row, flips the label, then refreshes the
        // whole list and the delete count.
        bottomBtnSelectAll.setOnClickListener(v -> {
            if (allSelected) {
                allSelected = false;
                bottomBtnSelectAll.setText("全选");
                List<AlbumModel> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    AlbumModel albumModel = data.get(i);
                    albumModel.setmIsSelected(false);
                    adapter.setData(i, albumModel);
                }
            } else {
                allSelected = true;
                bottomBtnSelectAll.setText("取消全选");
                List<AlbumModel> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    AlbumModel albumModel = data.get(i);
                    albumModel.setmIsSelected(true);
                    adapter.setData(i, albumModel);
                }
            }
            adapter.notifyDataSetChanged();
            bottomBtnDelete.setText("删除(" + getSelectedCount() + ")");
        });

        // Loads the list last, after the adapter and empty view exist to receive the data.
        onRetry();
    }

    /**
     * Counts selected rows by scanning the adapter data; an empty list gives zero.
     */
    private int getSelectedCount() {
        int count = 0;
        List<AlbumModel> data = adapter.getData();
        for (AlbumModel item : data) {
            if (item.ismIsSelected()) {
                count++;
            }
        }
        return count;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void deleteSelectedItems() {
        List<AlbumModel> data = adapter.getData();
        List<String> deleteIds = new ArrayList<>();

        // Walks backward so that removing row i does not shift the indices of rows still to be
        // checked. Each selected id is also removed from the app-wide history list, with every
        // matching entry dropped, and from the cached play history.
        for (int i = data.size() - 1; i >= 0; i--) {
            AlbumModel item = data.get(i);
            if (item.ismIsSelected()) {
                adapter.remove(i);
                if (App.getWeakInstance().historyList != null) {
                    for (Iterator<String> iterator = App.getWeakInstance().historyList.iterator(); iterator.hasNext(); ) {
                        String gray = iterator.next();
                        if (Objects.equals(gray, item.getAlbumId())) {
                            iterator.remove();
                        }
                    }
                }
                CacheStore.getInstance().removePlayHistoryItem(item.getAlbumId());
                deleteIds.add(item.getAlbumId()); // 添加删除的ID到列表中
            }
        }

        // The server is called once with all removed ids, and not at all when nothing was removed;
        // nothing here restores the rows if that request fails.
        if (deleteIds.size() > 0) {
            deleteRemoteRecords(deleteIds);
        }
        // Stores the trimmed app-wide history list in the cached user config as its gray list,
        // when a config exists.
        UserBean grayList = CacheStore.getInstance().getUserConfig("");
        if (grayList != null) {
            grayList.setGrayList(App.getWeakInstance().historyList);
        }
        bottomBtnDelete.setText("删除(0)");
        adapter.notifyDataSetChanged();
        // Leaves edit mode, which hides the bottom bar.
        editMode = false;
        setEditMode(editMode);
    }

    /**
     * Keeps the first item for each album id and preserves order; later duplicates are dropped
     * because HashSet.add returns false for an id already seen.
     */
    private List<AlbumModel> removeDuplicates(List<AlbumModel> list) {
        List<AlbumModel> result = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (AlbumModel item : list) {
            if (seen.add(item.getAlbumId())) {
                result.add(item);
            }
        }
        return result;
    }

    private void deleteRemoteRecords(List<String> deleteIds) {
        ApiService createBy = HttpUtils.INSTANCE.createByGson(ApiService.class);
        PlayRecordDeleteBean playRecordDeleteBean = new PlayRecordDeleteBean();
        playRecordDeleteBean.setAlbumId(deleteIds);
        // Passes the DESTROY event and lifecycleSubject to toSubscribe; a successful response is
        // only logged and the list is not reloaded.
        HttpUtils.INSTANCE.toSubscribe(createBy.deletePlayRecord(playRecordDeleteBean), ActivityLifeCycleEvent.DESTROY, this.lifecycleSubject, new DefaultApiObserver<ResponseBean<PlayRecordBean>>() {
            @Override
            public void onSuccess(ResponseBean<PlayRecordBean> playRecordBeanResponseBean) {
                if (playRecordBeanResponseBean.isSuccessful()) {
                    LogUtil.logInfo(tag, "历史记录删除成功");
                }
            }
        });
    }

    /**
     * Shows the cached history; when nothing is cached the adapter keeps its current data.
     */
    private void loadLocalHistory() {
        UserHistoryModel playHistory = CacheStore.getInstance().getPlayHistory();
        if (playHistory != null) {
            List<AlbumModel> list = playHistory.getHistoryList();
            adapter.setNewData(list);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        App app = App.getWeakInstance();
        // Without a token only the local cache is shown. With one, AlbumModel.from converts each
        // server record, and the result replaces the adapter data. An unsuccessful response or an
        // error falls back to the local cache.
        if (app.hasToken()) {
            ApiService createBy = HttpUtils.INSTANCE.createByGson(ApiService.class);
            HttpUtils.INSTANCE.toSubscribe(createBy.getPlayRecords(), ActivityLifeCycleEvent.DESTROY, this.lifecycleSubject, new DefaultApiObserver<ResponseBean<List<PlayRecordBean>>>() {
                @Override
                public void onStart(Disposable d) {
                    if (subscription != null && !subscription.isDisposed()) {
                        subscription.dispose();
                    }
                    subscription = d;
                }

                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onSuccess(ResponseBean<List<PlayRecordBean>> tResponseBean) {
                    if (tResponseBean.isSuccessful()) {
                        List<PlayRecordBean> data = tResponseBean.getData();
                        List<AlbumModel> list = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            list.add(AlbumModel.from(data.get(i)));
                        }
                        adapter.setNewData(list);
                    } else {
                        loadLocalHistory();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadLocalHistory();
                }
            });
        } else {
            loadLocalHistory();
        }
    }
}
