/*
 * Shows the locally cached watch history in a list and lets the user pick entries to delete.
 * initView builds the adapter and empty view, initData attaches the listeners, and onRetry fills
 * the list from the CacheStore play history; the last two use the adapter that initView creates.
 * Two flags drive the screen: editMode decides whether a tap opens a video or toggles a row's
 * selection, and allSelected tracks the select-all button's state. Deleting removes the chosen
 * albums from the adapter, from the app's in-memory history id list and from the stored play
 * history, then leaves edit mode.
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
import com.cydarex.qkvideo.bean.UserBean;
import com.cydarex.qkvideo.bean.UserHistoryModel;
import com.cydarex.qkvideo.ui.video.VideoActivity;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import app.album.ui.AlbumTextUtils;
import app.util.MediaUtils;
import store.CacheStore;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

@QAPMInstrumented
public class UserHistoryActivity extends BaseActivity {
    /**
     * Created in initView; the other methods dereference it, so they depend on initView having run
     * first.
     */
    private UserHistoryAdapter adapter;
    @SuppressLint({"NonConstantResourceId"})
    @BindView(R.id.bottom_btn_delete)
    public TextView bottomBtnDelete;
    @SuppressLint({"NonConstantResourceId"})
    @BindView(R.id.bottom_btn_select_all)
    public TextView bottomBtnSelectAll;
    @SuppressLint({"NonConstantResourceId"})
    @BindView(R.id.bottom_edit_view)
    public LinearLayout bottomEditView;
    @SuppressLint({"NonConstantResourceId"})
    @BindView(R.id.user_history_recycler_view)
    public BaseRecyclerView userHistoryRecycler;
    @SuppressLint({"NonConstantResourceId"})
    @BindView(R.id.top_btn_back)
    public ImageView userBtnBack;
    @SuppressLint({"NonConstantResourceId"})
    @BindView(R.id.top_btn_edit)
    public TextView userBtnEdit;
    @SuppressLint({"NonConstantResourceId"})
    @BindView(R.id.top_title_view)
    public TextView userTitleView;
    /**
     * True while rows are selectable; the edit button and deleteSelected change it, and each
     * change is followed by updateEditMode to bring the views in line.
     */
    private boolean editMode = false;
    /**
     * Set to true only by the select-all button; selecting every row one by one leaves it false.
     */
    private boolean allSelected = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_history;
    }

    /**
     * Entering edit mode clears every row's selection and resets the labels to select all and
     * delete (0), so each edit session starts with nothing chosen. Leaving edit mode only hides
     * the bottom bar and relabels the button, and it keeps the selection flags, which the next
     * entry clears anyway.
     */
    @SuppressLint({"NotifyDataSetChanged"})
    private void updateEditMode() {
        if (this.editMode) {
            this.userBtnEdit.setText("取消");
            this.bottomBtnSelectAll.setText("全选");
            this.allSelected = false;
            this.bottomBtnDelete.setText("删除(0)");
            this.bottomEditView.setVisibility(View.VISIBLE);
            List<AlbumModel> data = this.adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                AlbumModel item = data.get(i);
                item.setmIsSelected(false);
                this.adapter.setData(i, item);
            }
            this.adapter.notifyDataSetChanged();
        } else {
            this.userBtnEdit.setText("编辑");
            this.bottomEditView.setVisibility(View.GONE);
        }
        // Runs in both branches so the adapter shows or hides every row's checkbox to match.
        this.adapter.setSelectionMode(this.editMode);
    }

    @SuppressLint({"NotifyDataSetChanged"})
    private void deleteSelected() {
        List<AlbumModel> data = this.adapter.getData();
        // Walking from the end keeps indices valid while removing. With rows A, B, C and A and C
        // selected, i=2 removes C, i=1 skips B and i=0 removes A, leaving B. A forward walk would
        // skip the row that slides into a removed slot.
        for (int i = data.size() - 1; i >= 0; i--) {
            AlbumModel item = data.get(i);
            if (item.ismIsSelected()) {
                this.adapter.remove(i);
                if (App.getWeakInstance().historyList != null) {
                    // Every occurrence of the album id is removed from the shared list, not just
                    // the first.
                    Iterator<String> iterator = App.getWeakInstance().historyList.iterator();
                    while (iterator.hasNext()) {
                        if (Objects.equals(iterator.next(), item.getAlbumId())) {
                            iterator.remove();
                        }
                    }
                }
                CacheStore.getInstance().removePlayHistoryItem(item.getAlbumId());
            }
        }
        // The trimmed id list is set as the user config's gray list only when a config object
        // comes back; a null result skips that step.
        UserBean userConfig = CacheStore.getInstance().getUserConfig("");
        if (userConfig != null) {
            userConfig.setGrayList(App.getWeakInstance().historyList);
        }
        this.bottomBtnDelete.setText("删除(0)");
        this.adapter.notifyDataSetChanged();
        // Dropping back to browse mode after a delete also hides the bottom bar and restores the
        // edit label.
        this.editMode = false;
        updateEditMode();
    }

    /**
     * Counts by scanning all rows, so each call costs one pass over the list; the result is the
     * number shown on the delete button.
     */
    private int countSelected() {
        Iterator<AlbumModel> it = this.adapter.getData().iterator();
        int count = 0;
        while (it.hasNext()) {
            if (it.next().ismIsSelected()) {
                count++;
            }
        }
        return count;
    }

    public static void startActivity(@NonNull Context context) {
        Intent intent = new Intent(context, UserHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // A null cached history leaves the current rows in place rather than clearing them.
        UserHistoryModel ht = CacheStore.getInstance().getPlayHistory();
        if (ht != null) {
            List<AlbumModel> albumModels = ht.getHistoryList();
            this.adapter.setNewData(albumModels);
        }
    }

    @Override
    public void initData() {
        super.initData();
        this.adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The instanceof check means a position that holds no AlbumModel does nothing.
                Object item = adapter.getItem(position);
                if (item instanceof AlbumModel) {
                    AlbumModel album = (AlbumModel) item;
                    if (!UserHistoryActivity.this.editMode) {
                        // Outside edit mode, a tap tags the album with a watch-history source
                        // label and opens it in the video screen instead of toggling selection.
                        album.setmRefer("观看历史");
                        VideoActivity.showLaunch(UserHistoryActivity.this.activity, album);
                        return;
                    }
                    album.setmIsSelected(!album.ismIsSelected());
                    // Unselecting any row while all are selected drops the flag and relabels the
                    // button back to select all, so the next press selects everything again
                    // instead of clearing.
                    if (UserHistoryActivity.this.allSelected && !album.ismIsSelected()) {
                        UserHistoryActivity.this.allSelected = false;
                        UserHistoryActivity.this.bottomBtnSelectAll.setText("全选");
                    }
                    adapter.setData(position, album);
                    adapter.notifyItemChanged(position);
                    UserHistoryActivity activity = UserHistoryActivity.this;
                    TextView textView = activity.bottomBtnDelete;
                    Object[] args = new Object[1];
                    // The delete label is recounted after every toggle; for example, two selected
                    // rows give delete(2).
                    args[0] = Integer.valueOf(activity.countSelected());
                    textView.setText(String.format("删除(%s)", args));
                }
            }
        });
        this.userBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                UserHistoryActivity.this.finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        this.bottomBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                UserHistoryActivity activity = UserHistoryActivity.this;
                // The flag flips first, so the first press selects every row and relabels the
                // button to cancel select all, and the next press unselects them all.
                activity.allSelected = !activity.allSelected;
                if (UserHistoryActivity.this.allSelected) {
                    UserHistoryActivity.this.bottomBtnSelectAll.setText("取消全选");
                    List<AlbumModel> data = UserHistoryActivity.this.adapter.getData();
                    for (int i = 0; i < data.size(); i++) {
                        AlbumModel item = data.get(i);
                        item.setmIsSelected(true);
                        UserHistoryActivity.this.adapter.setData(i, item);
                    }
                } else {
                    UserHistoryActivity.this.bottomBtnSelectAll.setText("全选");
                    List<AlbumModel> data = UserHistoryActivity.this.adapter.getData();
                    for (int i = 0; i < data.size(); i++) {
                        AlbumModel item = data.get(i);
                        item.setmIsSelected(false);
                        UserHistoryActivity.this.adapter.setData(i, item);
                    }
                }
                UserHistoryActivity.this.adapter.notifyDataSetChanged();
                TextView textView = activity.bottomBtnDelete;
                Object[] args = new Object[1];
                args[0] = Integer.valueOf(activity.countSelected());
                textView.setText(String.format("删除(%s)", args));
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        this.bottomBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                // With nothing selected, only a toast appears. Otherwise deletion waits for the
                // confirm dialog and runs only from its confirm callback, so dismissing the dialog
                // changes nothing.
                if (UserHistoryActivity.this.countSelected() == 0) {
                    ToastUtils.showShort("未选泽任何数据");
                } else {
                    new com.lxj.xpopup.XPopup.Builder(UserHistoryActivity.this).asConfirm("提醒", "是否确认删除", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            UserHistoryActivity.this.deleteSelected();
                        }
                    }).show();
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        this.userBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                UserHistoryModel ht = CacheStore.getInstance().getPlayHistory();
                // Emptiness is judged from the cached play history rather than from the adapter
                // rows; the exit call before return keeps the QAPM enter and exit calls paired on
                // this early path.
                if (ht == null || ht.getHistoryList().size() == 0) {
                    ToastUtils.showShort("没有数据可编辑");
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
                UserHistoryActivity userHistoryActivity = UserHistoryActivity.this;
                // Each press toggles edit mode, so the same button both enters and cancels
                // editing.
                userHistoryActivity.editMode = !userHistoryActivity.editMode;
                UserHistoryActivity.this.updateEditMode();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void initView() {
        // The top bar's edit button is made visible and the title is set to my history for this
        // screen.
        this.userBtnEdit.setVisibility(View.VISIBLE);
        this.userTitleView.setText("我的历史");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.adapter = new UserHistoryAdapter(R.layout.box_user_history);
        this.userHistoryRecycler.setLayoutManager(layoutManager);
        this.userHistoryRecycler.setAdapter(this.adapter);
        // The empty view comes from the base class, and the adapter shows it whenever it has no
        // rows.
        this.adapter.setEmptyView(createEmptyView(this.userHistoryRecycler));
    }

    /**
     * Either network becoming available switches the recycler back to its content state; losing
     * the network switches it to its network error state.
     */
    @Override
    public void onMobileAvailable() {
        super.onMobileAvailable();
        this.userHistoryRecycler.showContent();
    }

    @Override
    public void onNetworkUnavailable() {
        super.onNetworkUnavailable();
        this.userHistoryRecycler.showNetworkError();
    }

    @Override
    public void onWifiAvailable() {
        super.onWifiAvailable();
        this.userHistoryRecycler.showContent();
    }

    /**
     * Binds one history row per AlbumModel and shows a checkbox on every row while selection mode
     * is on.
     */
    public static class UserHistoryAdapter extends BaseQuickAdapter<AlbumModel, BaseViewHolder> {
        /**
         * Read by convert on each bind, so a change needs a full rebind, which setSelectionMode
         * performs.
         */
        private boolean selectionMode = false;

        public UserHistoryAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void convert(@NonNull BaseViewHolder helper, AlbumModel item) {
            TextView currentPlayIndexView = helper.itemView.findViewById(R.id.user_item_current_play_index);
            TextView processView = helper.itemView.findViewById(R.id.user_item_process);
            boolean isSpecialType = false;
            // A row counts as the special type only when there is a current play source whose
            // media type is the string 2; with no source it is false.
            if (item.getmCurrPlaySource() != null) {
                isSpecialType = "2".equals(item.getmCurrPlaySource().getMediaType());
            }
            // Other instant items show the current episode's name, duration and cover. Without a
            // current episode, the album's name and cover are shown instead.
            if (!item.isInstant() || isSpecialType) {
                helper.setText(R.id.user_item_title, item.getName());
                AlbumTextUtils.bindPlayProgress(currentPlayIndexView, processView, item);
                MediaUtils.getInstance().loadImage(item.getPicW(), (ImageView) helper.getView(R.id.user_item_cover), helper.itemView.getContext());
            } else {
                // The progress views are cleared first because row views are reused, and text from
                // an earlier album could otherwise remain.
                currentPlayIndexView.setText("");
                processView.setText("");
                PlayEpisodesModel current = item.getmCurrPlayEpisodes();
                if (current != null) {
                    helper.setText(R.id.user_item_title, current.getName());
                    if (current.getDuration() != null) {
                        // The duration string is parsed as whole seconds and scaled to
                        // milliseconds before formatting, so 90 becomes 90000; a null duration
                        // leaves the progress text empty.
                        processView.setText(MediaUtils.formatDuration(Integer.parseInt(current.getDuration()) * 1000));
                    }
                    MediaUtils.getInstance().loadImage(current.getPicW(), (ImageView) helper.getView(R.id.user_item_cover), helper.itemView.getContext());
                } else {
                    helper.setText(R.id.user_item_title, item.getName());
                    MediaUtils.getInstance().loadImage(item.getPicW(), (ImageView) helper.getView(R.id.user_item_cover), helper.itemView.getContext());
                }
            }
            // In selection mode the checkbox mirrors the item's selected flag on every bind, so
            // the notify calls made after toggling are what keep it in step.
            if (this.selectionMode) {
                helper.getView(R.id.user_item_checkbox).setVisibility(View.VISIBLE);
                helper.setChecked(R.id.user_item_checkbox, item.ismIsSelected());
                return;
            }
            helper.getView(R.id.user_item_checkbox).setVisibility(View.GONE);
        }

        @SuppressLint({"NotifyDataSetChanged"})
        public void setSelectionMode(boolean selectionMode) {
            this.selectionMode = selectionMode;
            notifyDataSetChanged();
        }
    }

    /**
     * The lifecycle overrides below only wrap the superclass call with QAPM tracing hooks and
     * leave its behaviour unchanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        QAPMActionInstrumentation.onKeyDownAction(i, getClass().getName());
        return super.onKeyDown(i, keyEvent);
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
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
