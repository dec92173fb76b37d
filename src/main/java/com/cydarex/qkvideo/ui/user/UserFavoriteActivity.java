/*
 * Lists the user's favorite albums and lets them be opened or deleted in bulk. initView builds the
 * list and its adapter. onRetry fills it from the server for users with a token, and otherwise, or
 * when that request fails, from the favorites kept in CacheStore. initData wires the buttons: edit
 * toggles a mode in which row taps flip a per-item selected flag instead of starting playback,
 * select-all flips every flag, and delete asks for confirmation before removing the selected rows
 * remotely or locally. editMode, allSelected and the selected flags on the adapter's AlbumModel
 * items are the shared state, and updateEditState brings labels and checkboxes back in line with
 * them.
 */
package com.cydarex.qkvideo.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseActivity;
import com.cydarex.qkvideo.base.BaseRecyclerView;
import com.cydarex.qkvideo.bean.AlbumModel;
import com.cydarex.qkvideo.bean.PlayEpisodesModel;
import com.cydarex.qkvideo.bean.PlayRecordBean;
import com.cydarex.qkvideo.bean.PlayRecordDeleteBean;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.cydarex.qkvideo.ui.video.VideoShortActivity;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.album.ui.AlbumTextUtils;
import app.api.ApiService;
import app.net.DefaultApiObserver;
import app.util.LogUtil;
import app.util.MediaUtils;
import store.CacheStore;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

@QAPMInstrumented
public class UserFavoriteActivity extends BaseActivity {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.user_favorite_recycler_view)
    public BaseRecyclerView userFavoriteRecycler;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_btn_back)
    public ImageView userBtnBack;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_btn_edit)
    public TextView userBtnEdit;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.top_title_view)
    public TextView userTitleView;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.bottom_edit_view)
    public LinearLayout bottomEditView;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.bottom_btn_select_all)
    public TextView bottomBtnSelectAll;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.bottom_btn_delete)
    public TextView bottomBtnDelete;

    /**
     * True while rows are being picked for deletion; it turns row taps from playback into
     * selection and, through updateEditState, controls the bottom bar and the checkboxes.
     */
    private boolean editMode = false;
    /**
     * Set to true only by the select-all button, and cleared on entering edit mode, by select-all
     * again or when any row is unticked; it decides which way the next select-all tap goes.
     */
    private boolean allSelected = false;
    /**
     * Created in initView; every other method reads rows and selection flags through it, so
     * initView must have run before any of them.
     */
    private HistoryAdapter adapter;

    @SuppressLint("NotifyDataSetChanged")
    private void updateEditState() {
        if (editMode) {
            userBtnEdit.setText("取消");

            allSelected = false;
            bottomBtnSelectAll.setText("全选");
            bottomBtnDelete.setText("删除(0)");
            bottomEditView.setVisibility(View.VISIBLE);

            List<AlbumModel> data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                AlbumModel data1 = data.get(i);
                data1.setmIsSelected(false);
                adapter.setData(i, data1);
            }
            adapter.notifyDataSetChanged();
        } else {
            userBtnEdit.setText("编辑");

            bottomEditView.setVisibility(View.GONE);
        }
        adapter.setCheckable(editMode);
    }

    /**
     * Scans the whole adapter list for set selected flags; the result feeds the delete label and
     * the zero-selection guard.
     */
    private int countSelected() {
        int count = 0;
        List<AlbumModel> data = adapter.getData();
        for (AlbumModel item : data) {
            if (item.ismIsSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sends the album ids of the selected items in one delete request. Only when the response
     * reports success does it remove those rows and their cache entries, reset the delete label
     * and leave edit mode. On an unsuccessful response nothing changes here, so the rows stay
     * selected and edit mode stays on.
     */
    private void deleteRemote(final List<AlbumModel> items) {
        ApiService apiService = HttpUtils.INSTANCE.createByGson(ApiService.class);
        List<String> ids = new ArrayList<>();
        for (AlbumModel item : items) {
            if (item.ismIsSelected()) {
                ids.add(item.getAlbumId());
            }
        }
        PlayRecordDeleteBean recordDeleteBean = new PlayRecordDeleteBean();
        recordDeleteBean.setAlbumId(ids);

        HttpUtils.INSTANCE.toSubscribe(apiService.deleteCollectRecord(recordDeleteBean), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<PlayRecordBean>>() {
            @Override
            public void onSuccess(ResponseBean<PlayRecordBean> recordBean) {
                if (recordBean.isSuccessful()) {
                    LogUtil.logInfo(tag, "收藏记录删除成功");
                    // Walks from the last index down, so each removal only shifts rows already
                    // visited. For example, with rows 1 and 3 of five selected, row 3 goes first
                    // and row 1 keeps its index; going forward would move the old row 3 to index 2
                    // after removing row 1.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        AlbumModel item = items.get(i);
                        if (item.ismIsSelected()) {
                            adapter.remove(i);
                            // The server delete is mirrored in the local favorites store, which
                            // loadHistory reads whenever the server list is not used.
                            CacheStore.getInstance().removeFavoriteItem(item.getAlbumId());
                        }
                    }

                    bottomBtnDelete.setText("删除(0)");
                    adapter.notifyDataSetChanged();

                    editMode = false;
                    // With editMode already false, this hides the bottom bar and turns the
                    // checkboxes off.
                    updateEditState();
                }
            }
        });
    }

    // Logged-in users delete on the server, otherwise only the local copy is changed
    @SuppressLint("NotifyDataSetChanged")
    private void deleteSelected() {
        List<AlbumModel> data = adapter.getData();
        App app = App.getWeakInstance();
        if (app.hasToken()) {
            // The whole adapter list is passed and deleteRemote picks out the selected items
            // itself, so unselected rows never reach the request.
            deleteRemote(data);
        } else {
            // Local removal runs from the end backwards as in deleteRemote, and the label and
            // edit-mode reset follow at once because there is no response to wait for.
            for (int i = data.size() - 1; i >= 0; i--) {
                AlbumModel item = data.get(i);
                if (item.ismIsSelected()) {
                    adapter.remove(i);
                    CacheStore.getInstance().removeFavoriteItem(item.getAlbumId());
                }
            }
            bottomBtnDelete.setText("删除(0)");
            adapter.notifyDataSetChanged();
            editMode = false;
            updateEditState();
        }
    }


    /**
     * Replaces the list with the favorites held in CacheStore. When nothing is cached the adapter
     * keeps what it already has, so an empty list stays empty.
     */
    private void loadHistory() {
        UserHistoryModel userHistoryModel = CacheStore.getInstance().getFavorite();
        if (userHistoryModel != null) {
            List<AlbumModel> historyList = userHistoryModel.getHistoryList();
            adapter.setNewData(historyList);
        }
    }

    /**
     * Opens the favorites screen with an intent that carries no extras.
     */
    public static void startActivity(@NonNull Context context) {
        Intent intent = new Intent(context, UserFavoriteActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onRetry() {
        // A user with a token gets the server list. The cache is used when there is no token, when
        // the server answers unsuccessfully or when the request errors. A successful answer with
        // null data leaves the list untouched.
        super.onRetry();

        App app = App.getWeakInstance();
        if (app.hasToken()) {
            HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).getCollectList(), ActivityLifeCycleEvent.DESTROY, lifecycleSubject, new DefaultApiObserver<ResponseBean<List<AlbumModel>>>() {
                @Override
                public void onStart(Disposable disposable) {
                    // Cancel a request still running before keeping the new one
                    if (null != subscription && !subscription.isDisposed()) {
                        subscription.dispose();
                    }
                    subscription = disposable;
                }

                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onSuccess(ResponseBean<List<AlbumModel>> pageBean) {
                    if (pageBean.isSuccessful()) {
                        List<AlbumModel> lists = pageBean.getData();
                        if (lists != null) {
                            // The server rows are copied one by one into a fresh list, and that
                            // list is what the adapter receives.
                            List<AlbumModel> res = new ArrayList<>();
                            for (int i = 0; i < lists.size(); i++) {
                                res.add(lists.get(i));
                            }
                            adapter.setNewData(res);
                        }
                    } else {
                        loadHistory();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The base error handling still runs before the cache fallback.
                    super.onError(e);
                    loadHistory();
                }
            });
        } else {
            loadHistory();
        }
    }

    @Override
    public void initData() {
        // Wires every click handler on the screen; it reads the adapter field, so it depends on
        // initView having created it first.
        super.initData();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object item = adapter.getItem(position);
                // Positions whose item is not an AlbumModel are ignored.
                if (item instanceof AlbumModel) {
                    AlbumModel albumModel = (AlbumModel) item;

                    if (!editMode) {
                        albumModel.setmRefer("我的收藏");
                        boolean isShortVideo;
                        if (albumModel.getmCurrPlaySource() != null) {
                            // Media type "2" on the current play source sets isShortVideo, and a
                            // missing play source counts as false.
                            isShortVideo = "2".equals(albumModel.getmCurrPlaySource().getMediaType());
                        } else {
                            isShortVideo = false;
                        }

                        // Worked cases: an instant album with media type "1" opens
                        // VideoShortActivity with 2, while an instant album with type "2", or any
                        // non-instant album, opens VideoActivity. The same test picks the row
                        // layout in HistoryAdapter.convert.
                        if (albumModel.isInstant() && !isShortVideo) {
                            VideoShortActivity.startActivity(activity, albumModel, 2);
                        } else {
                            VideoActivity.showLaunch(activity, albumModel);
                        }
                    } else {
                        albumModel.setmIsSelected(!albumModel.ismIsSelected());

                        // Unticking any row after select-all drops the all-selected state, so the
                        // next select-all tap selects everything again; ticking every row by hand
                        // does not set it.
                        if (allSelected && !albumModel.ismIsSelected()) {
                            allSelected = false;
                            bottomBtnSelectAll.setText("全选");
                        }

                        adapter.setData(position, albumModel);
                        // Only the tapped row is redrawn, then the delete label is recounted over
                        // all rows.
                        adapter.notifyItemChanged(position);

                        bottomBtnDelete.setText("删除(" + countSelected() + ")");
                    }
                }
            }
        });

        userBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                UserFavoriteActivity.this.finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        bottomBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Select-all is a toggle: the flag picks whether this tap clears or sets every
                // item, and the label shows the opposite action for the next tap.
                if (allSelected) {
                    allSelected = false;
                    bottomBtnSelectAll.setText("全选");

                    List<AlbumModel> data = adapter.getData();
                    for (int i = 0; i < data.size(); i++) {
                        AlbumModel data1 = data.get(i);
                        data1.setmIsSelected(false);
                        adapter.setData(i, data1);
                    }
                } else {
                    allSelected = true;
                    bottomBtnSelectAll.setText("取消全选");

                    List<AlbumModel> data = adapter.getData();
                    for (int i = 0; i < data.size(); i++) {
                        AlbumModel data1 = data.get(i);
                        data1.setmIsSelected(true);
                        adapter.setData(i, data1);
                    }
                }
                // All rows are redrawn and the label is recounted; after selecting all, the count
                // equals the list size, e.g. 4 rows give a delete label with 4.
                adapter.notifyDataSetChanged();
                bottomBtnDelete.setText("删除(" + countSelected() + ")");
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        bottomBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // With nothing selected, a toast replaces the dialog, and the exit call comes
                // before the return so the enter and exit calls stay paired.
                if (countSelected() == 0) {
                    ToastUtils.showShort("未选泽任何数据");
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }

                // Deletion runs only from the dialog's confirm callback; closing the dialog any
                // other way leaves selection and edit mode as they are.
                new XPopup.Builder(UserFavoriteActivity.this)
                    .asConfirm("提醒", "是否确认删除", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            deleteSelected();
                        }
                    }).show();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        userBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Whether editing is allowed depends on the rows the adapter is showing.
                if (adapter.getData().isEmpty()) {
                    ToastUtils.showShort("没有数据可编辑");
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
                // Each tap flips the mode; updateEditState then clears selections on entering and
                // hides the bottom bar on leaving.
                editMode = !editMode;
                updateEditState();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void initView() {
        // Sets up the top bar and a vertical list, creating the adapter with the row layout and an
        // empty view; the adapter must exist before initData or any load touches it.
        userBtnEdit.setVisibility(View.VISIBLE);
        userTitleView.setText("我的收藏");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new HistoryAdapter(R.layout.box_user_history);
        userFavoriteRecycler.setLayoutManager(linearLayoutManager);
        userFavoriteRecycler.setAdapter(adapter);
        adapter.setEmptyView(createEmptyView(userFavoriteRecycler));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_favorite;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the base class's creation work falls between
        // this call and the end call after it.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the state monitor under the class name, pairing this call
        // with the one in onStop.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Binds each AlbumModel to a row; checkable decides whether rows show a checkbox that mirrors
     * the item's selected flag.
     */
    public static class HistoryAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
        private boolean checkable = false;
        public HistoryAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, AlbumModel albumModel) {
            // Rows are recycled, so every branch below sets the title line limit and the update
            // text again instead of relying on an earlier bind.
            TextView updateView = holder.itemView.findViewById(R.id.user_item_update);
            updateView.setVisibility(View.VISIBLE);

            boolean isShortVideo;
            if (albumModel.getmCurrPlaySource() != null) {
                isShortVideo = "2".equals(albumModel.getmCurrPlaySource().getMediaType());
            } else {
                isShortVideo = false;
            }

            // Same instant and media-type test as the click handler: instant albums not of type
            // "2" show their current episode on a two-line title, and all others show the album on
            // one line with its badge.
            if (albumModel.isInstant() && !isShortVideo) {
                ((TextView)holder.getView(R.id.user_item_title)).setMaxLines(2);
                updateView.setText("");
                PlayEpisodesModel currentEpisode = albumModel.getmCurrPlayEpisodes();
                // With no current episode, the album's name and cover are shown instead.
                if (currentEpisode != null) {
                    holder.setText(R.id.user_item_title, currentEpisode.getName());

                    MediaUtils.getInstance().loadImage(currentEpisode.getPicW(), (ImageView)
                        holder.getView(R.id.user_item_cover), holder.itemView.getContext());

                    if (albumModel.getmCurrPlayEpisodes().getDuration() != null) {
                        // The duration string is parsed and multiplied by 1000 before formatting,
                        // e.g. "90" is passed as 90000; a value that isn't a decimal integer makes
                        // parseInt throw.
                        updateView.setText(MediaUtils.formatDuration(Integer.parseInt(albumModel.getmCurrPlayEpisodes().getDuration()) * 1000));
                    }
                } else {
                    holder.setText(R.id.user_item_title, albumModel.getName());
                    MediaUtils.getInstance().loadImage(albumModel.getPicW(), (ImageView)
                        holder.getView(R.id.user_item_cover), holder.itemView.getContext());
                }
            } else {
                ((TextView) holder.getView(R.id.user_item_title)).setMaxLines(1);

                holder.setText(R.id.user_item_title, albumModel.getName());

                AlbumTextUtils.bindAlbumBadge(updateView, albumModel);
                MediaUtils.getInstance().loadImage(albumModel.getPicW(), (ImageView)
                    holder.getView(R.id.user_item_cover), holder.itemView.getContext());
            }

            // The checkbox reflects only the item's selected flag, so a changed flag shows only
            // after that row is redrawn.
            if (checkable) {
                holder.getView(R.id.user_item_checkbox).setVisibility(View.VISIBLE);
                holder.setChecked(R.id.user_item_checkbox, albumModel.ismIsSelected());
            } else {
                holder.getView(R.id.user_item_checkbox).setVisibility(View.GONE);
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setCheckable(boolean checkable) {
            this.checkable = checkable;
            // Redraws every row so the checkboxes appear or disappear all at once.
            notifyDataSetChanged();
        }
    }
}
