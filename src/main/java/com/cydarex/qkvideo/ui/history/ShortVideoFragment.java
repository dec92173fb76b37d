/*
 * Lists the user's short-drama watch history from the drama SDK and lets the user clear it.
 * initData builds the list, reads the starting edit mode from the arguments set by newInstance,
 * wires the clear confirmation and item taps, then calls onRetry. If the SDK has not started,
 * onRetry starts it and calls itself again once the start succeeds; it then requests one page of
 * history and puts it into the adapter. Edit mode here only controls whether the clear bar is
 * shown.
 */
package com.cydarex.qkvideo.ui.history;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.DJXSdkConfig;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.base.BaseChildFragment;
import com.cydarex.qkvideo.base.BaseRecyclerView;
import com.cydarex.qkvideo.ui.drama.DramaApiDetailActivity;

import app.AppConfig;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShortVideoFragment extends BaseChildFragment {


    private static final String ARGUMENT_KEY = "data";
    @BindView(R.id.user_history_recycler_view)
    public BaseRecyclerView userHistoryRecycler;
    @BindView(R.id.bottom_btn_select_all)
    public TextView bottomBtnSelectAll;
    @BindView(R.id.bottom_btn_delete)
    public TextView bottomBtnDelete;
    @BindView(R.id.bottom_edit_view)
    public LinearLayout bottomEditView;
    @BindView(R.id.tv_clear)
    public TextView tvClear;
    @BindView(R.id.bottom_clear)
    public LinearLayout bottomClear;
    private SelectionShortAdapter adapter;
    private boolean editMode = false;
    /**
     * Both values stay fixed at page 0 and size 20, so only the first 20 history entries are ever
     * requested.
     */
    private int pageIndex = 0;
    private int pageSize = 20;

    public static ShortVideoFragment newInstance(boolean editMode) {
        ShortVideoFragment videoFragment = new ShortVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARGUMENT_KEY, editMode);
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    /**
     * 是否编辑模式
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // bottomClear is null before the views are bound and after unbind, since the binding class
        // clears it. In that case only the flag changes.
        if (null != bottomClear) {
            bottomClear.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_history_video;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Starts the drama SDK when no drama page has; the list loads once it is up.
        if (!DJXSdk.isStartSuccess()) {
            // Initialises the SDK with the settings file of this name and sets debug output from
            // AppConfig.DEBUG.
            DJXSdk.init(getContext(), "SDK_Setting_5358859.json", new DJXSdkConfig.Builder().debug(AppConfig.DEBUG).build());
            // On success, onRetry runs again to reach the history request. A failed start leaves
            // the list unloaded, and nothing here retries it.
            DJXSdk.start((isSuccess, msg) -> {
                if (isSuccess) {
                    onRetry();
                }
            });
            // Returns so that the request waits for the start callback instead of running before
            // the SDK is up.
            return;
        }
        // 获取历史播放列表
        IDJXService service = DJXSdk.service();
        // With no service, the request is skipped and the list keeps its current rows.
        if (service != null) {
            service.getDramaHistory(pageIndex, pageSize, new IDJXService.IDJXDramaCallback() {
                @Override
                public void onError(int code, String msg) {
                    // Errors are only logged; the list and the empty view stay as they were.
                    LogUtil.logInfo(tag, "onDPVideoPause:" + msg);
                }

                @Override
                public void onSuccess(List<? extends DJXDrama> dramas, Map<String, Object> extraInfo) {
                    // Replaces the list with this page. An empty result shows the empty view set
                    // in initData.
                    adapter.setNewData((List<DJXDrama>) dramas);
                }
            });
        }

    }

    @Override
    public void initData() {
        // 获取历史播放列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext()
        );
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new SelectionShortAdapter(R.layout.box_user_history);
        userHistoryRecycler.setLayoutManager(layoutManager);
        userHistoryRecycler.setAdapter(adapter);
        adapter.setEmptyView(createEmptyView(userHistoryRecycler));
        // Assumes the arguments came from newInstance; the flag stored there sets the starting
        // visibility of the clear bar.
        this.editMode = getArguments().getBoolean(ARGUMENT_KEY);
        bottomClear.setVisibility(editMode ? View.VISIBLE : View.GONE);

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing asks for confirmation first and then calls the SDK. A missing service
                // and an SDK error both show the same failure toast.
                new XPopup.Builder(getContext())
                        .asConfirm("提醒", "是否确认清除", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                IDJXService service = DJXSdk.service();
                                if (service == null) {
                                    ToastUtils.showShort("清除失败，请稍后重试");
                                    return;
                                }
                                service.clearDramaHistory(new IDJXService.IDJXDramaCallback() {
                                    @Override
                                    public void onError(int code, String msg) {
                                        ToastUtils.showShort("清除失败，请稍后重试");
                                    }

                                    @Override
                                    public void onSuccess(List<? extends DJXDrama> dramas, Map<String, Object> extraInfo) {
                                        ToastUtils.showShort("清除成功");
                                        // Empties the list locally instead of reloading it, then
                                        // leaves edit mode so the clear bar hides.
                                        adapter.setNewData(new ArrayList<DJXDrama>());
                                        editMode=false;
                                        setEditMode(editMode);
                                    }
                                });

                            }
                        }).show();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DJXDrama mDrama = (DJXDrama) adapter.getData().get(position);
                // The drama is handed over through DramaApiDetailActivity's companion setter, not
                // through the intent; only the ref label travels as an extra.
                DramaApiDetailActivity.Companion.setDrama(mDrama);
                Intent intent = new Intent(
                        context,
                        DramaApiDetailActivity.class
                );
                intent.putExtra("ref","我的");
                startActivity(intent);
            }
        });

        // The first load runs after the adapter exists, because both SDK callbacks write into it.
        onRetry();
        // 请求数据
    }
}
