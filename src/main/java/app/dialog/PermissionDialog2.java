/*
 * Shows a fixed permission prompt whose confirm button opens this app's system settings page
 * through PermissionUtils and then closes, while cancel only closes. The layout and the
 * update_style theme supply the text. onCreate looks up the views and wires both buttons, and
 * getViewById lets callers reach the cached title and button views afterwards.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public class PermissionDialog2 extends Dialog {

    private Activity activity;

    public PermissionDialog2(@NonNull Activity context) {
        super(context, R.style.update_style);
        activity = context;
    }

    private TextView titleText;
    private FrameLayout container;
    private TextView cancelButton;
    private TextView sureButton;
    private LinearLayout rootLayout;


    /**
     * The root layout is looked up by an id from another module's R class, not this app's.
     */
    private void initViews() {
        titleText = findViewById(R.id.tv_update_title);
        container = findViewById(R.id.fl_container);
        cancelButton = findViewById(R.id.btn_update_cancel);
        sureButton = findViewById(R.id.btn_update_sure);
        rootLayout = findViewById(com.fun.sdk.R.id.root);
    }


    /**
     * Maps only the three ids cached by initViews. Any other id, or any call before onCreate has
     * run, yields null. The lint suppression is needed because switching on resource ids is
     * flagged when they may not be compile-time constants.
     */
    @SuppressLint("NonConstantResourceId")
    public View getViewById(int id) {
        switch (id) {
            case R.id.btn_update_cancel:
                return cancelButton;
            case R.id.btn_update_sure:
                return sureButton;
            case R.id.tv_update_title:
                return titleText;
        }
        return null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        initViews();

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                // Settings are launched before dismiss, so the prompt is gone when the user comes
                // back.
                PermissionUtils.launchAppDetailsSettings();
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        cancelButton.setTextColor(ColorUtils.getColor(R.color.default_font_black));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }


}
