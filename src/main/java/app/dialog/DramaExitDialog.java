package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydarex.qkvideo.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

/**
 * Exit prompt shown by a back press on the home page: cancel closes the prompt, confirm finishes
 * the activity it was opened on.
 */
public class DramaExitDialog extends Dialog {

    private Activity activity;

    public DramaExitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        activity = context instanceof Activity ? (Activity) context : null;
    }

    private TextView titleText;
    private TextView sureButton;
    private TextView cancelButton;

    private void initViews() {
        titleText = findViewById(R.id.tv_update_title);
        sureButton = findViewById(R.id.btn_update_sure);
        cancelButton = findViewById(R.id.btn_update_cancel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_request);
        initViews();
        titleText.setText("确定要退出吗？");
        cancelButton.setText("取消");
        sureButton.setText("退出");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                if (activity != null) {
                    activity.finish();
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }
}
