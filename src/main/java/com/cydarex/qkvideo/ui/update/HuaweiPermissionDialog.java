/*
 * Shows a positioned popup, as wide as the screen, with a title and two tap targets. Tapping the
 * body dismisses the popup and then forwards the click to the listener given at construction,
 * while the cancel image only dismisses it. The title is stored by the constructor and bound once
 * the popup's content is created.
 */
package com.cydarex.qkvideo.ui.update;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.PositionPopupView;
import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public class HuaweiPermissionDialog extends PositionPopupView {

    private View.OnClickListener confirmListener;
    private String title;

    public HuaweiPermissionDialog(@NonNull Context context, String title, View.OnClickListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
        this.title = title;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TextView titleView = findViewById(R.id.dialog_title);
        // An empty title falls back to the fixed default text instead of leaving the title view
        // blank.
        titleView.setText(title.isEmpty() ? "开启定位权限享受电影票优惠特权" : title);

        // Tapping the dialog body closes it and hands the click to the caller
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // The popup is asked to close before the caller's listener runs, so the listener
                // gets the tapped view after dismissal has begun.
                dismiss();
                confirmListener.onClick(v);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        findViewById(R.id.image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getPopupWidth() {
        return ScreenUtils.getScreenWidth();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_huawei_permission;
    }
}
