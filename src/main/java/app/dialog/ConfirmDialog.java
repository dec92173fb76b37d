/*
 * Shows a dialog with a caller-supplied message and two buttons: cancel only dismisses, while
 * confirm notifies an optional ConfirmListener and then dismisses. The message is stored at
 * construction and only placed into the title view in onCreate, after the layout is inflated.
 * Because the listener is looked up when confirm is pressed, setListener may be called at any time
 * before that.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AdModel;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public class ConfirmDialog extends Dialog {
    private Activity activity;
    private String message;

    public ConfirmDialog(@NonNull Activity context, String msg) {
        super(context);
        activity = context;
        message = msg;

    }

    private TextView titleText;
    private TextView sureButton;
    private TextView cancelButton;

    /**
     * Must run after setContentView in onCreate, because before that the lookups have no layout to
     * search and return null.
     */
    private void initViews() {
        titleText = findViewById(R.id.tv_update_title);
        sureButton = findViewById(R.id.btn_update_sure);
        cancelButton = findViewById(R.id.btn_update_cancel);

    }

    public AdModel adModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_request);
        adModel = new AdModel();
        initViews();
        titleText.setText(message);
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
                // With no listener set, confirming behaves like cancel and the dialog just closes.
                if (getListener(ConfirmDialog.this) != null){
                    getListener(ConfirmDialog.this).onConfirm();

                }
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();

            }
        });
    }

    /**
     * Read through the static getListener at click time, so a listener set after show still
     * receives the confirmation.
     */
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public static ConfirmListener getListener(ConfirmDialog dialog){
        return dialog.listener;
    }

}
