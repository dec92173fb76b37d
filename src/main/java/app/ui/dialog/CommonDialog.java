/*
 * Shows a modal dialog built from the mgmi_common_dialog layout, with a title and either one or
 * two buttons. It is set up by chained setters and then shown with showIfActive. Button texts are
 * only stored by their setters and are read at show time, while setTitleText writes straight to
 * the view. Button taps go to a CommonDialogListener without dismissing, and DialogListenerAdapter
 * supplies the dismissal. Detaching from the window reports onDismiss and closes the dialog, and
 * any error there is swallowed.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.teltenix.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public final class CommonDialog extends Dialog {
    /**
     * When this is null, button taps and dismissal are not reported to anyone.
     */
    @Nullable
    private CommonDialogListener listener;
    @Nullable
    private CharSequence leftText;
    @Nullable
    private CharSequence rightText;
    public TextView titleText;
    private View bgView;
    public LinearLayout oneButtonLayout;
    public LinearLayout twoButtonLayout;
    public TextView leftButton;
    public TextView rightButton;
    public TextView singleButton;
    public TextView bigTitle;

    public CommonDialog(Context context) {
        super(context, R.style.MgmiTransparentDialog);
        initViews();
    }

    /**
     * The anonymous click handlers read the listener through this at click time, so a listener set
     * after showing still receives taps.
     */
    public static CommonDialogListener getListener(CommonDialog dialog) {
        return dialog.listener;
    }

    @NonNull
    private String getResString(@StringRes int resId){
        return getContext().getString(resId);
    }

    private boolean showWithButtons() {
        // Both texts non-empty picks the two-button row. A right text alone picks the single
        // button, which reports onRightClick. With no right text neither row is touched, so a left
        // text alone is never shown and the layout's default visibility applies.
        if (!TextUtils.isEmpty(leftText) && !TextUtils.isEmpty(rightText)) {
            this.twoButtonLayout.setVisibility(View.VISIBLE);
            this.oneButtonLayout.setVisibility(View.GONE);
            this.leftButton.setText(this.leftText);
            this.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    if (CommonDialog.getListener(CommonDialog.this) != null) {
                        CommonDialog.getListener(CommonDialog.this).onLeftClick();
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
            this.rightButton.setText(this.rightText);
            this.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    if (CommonDialog.getListener(CommonDialog.this) != null) {
                        CommonDialog.getListener(CommonDialog.this).onRightClick();
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        } else if (!TextUtils.isEmpty(this.rightText)) {
            this.twoButtonLayout.setVisibility(View.GONE);
            this.oneButtonLayout.setVisibility(View.VISIBLE);
            this.singleButton.setText(this.rightText);
            this.singleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    if (CommonDialog.getListener(CommonDialog.this) != null) {
                        CommonDialog.getListener(CommonDialog.this).onRightClick();
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }

        // The dialog is shown in every branch, and the method always returns true.
        show();

        return true;
    }

    @Deprecated
    public CommonDialog setTitleRes(@StringRes int resId) {
        return setTitleText(getResString(resId));
    }

    public CommonDialog setListener(CommonDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialog setTitleText(CharSequence text) {
        // Takes effect at once, unlike the button texts, and makes the title visible even for
        // empty text.
        if (titleText != null) {
            titleText.setText(text);
            titleText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CommonDialog setLeftText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public CommonDialog setOutsideCancelable(boolean outsideCancelable){
        setCanceledOnTouchOutside(outsideCancelable);
        return this;
    }

    public void initViews() {
        // The feature request must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.mgmi_common_dialog);//设置dialog布局
        leftButton = (TextView) findViewById(R.id.left_button);
        rightButton = (TextView) findViewById(R.id.right_button);
        bigTitle = (TextView) findViewById(R.id.tv_big_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        oneButtonLayout = (LinearLayout) findViewById(R.id.ll_one_button);
        twoButtonLayout = (LinearLayout) findViewById(R.id.ll_two_button);
        singleButton = (TextView) findViewById(R.id.right_button1);
        bgView = findViewById(R.id.dialogBgOfBaseExtend);
        // Tapping this view dismisses the dialog whatever setOutsideCancelable says, since that
        // setting only covers touches outside the dialog window.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // Outside touches do not cancel the dialog unless setOutsideCancelable(true) is called
        // later.
        setCanceledOnTouchOutside(false);
    }

    public CommonDialog setLeftTextRes(@StringRes int resId) {
        return setLeftText(getResString(resId));
    }

    public CommonDialog setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public boolean showIfActive() {
        // Returns false without showing when the context is a finishing Activity; any other
        // context goes on to show.
        if ((getContext() instanceof Activity) && ((Activity) getContext()).isFinishing()) {
            return false;
        } else {
            return showWithButtons();
        }
    }

    public CommonDialog setRightTextRes(@StringRes int resId) {
        return setRightText(getResString(resId));
    }

    public void dismissSafely() {
        // onDismiss is reported even when the dialog is not showing, and any Throwable from the
        // listener or from dismiss is dropped.
        try {
            if (listener != null) {
                listener.onDismiss();
            }
            if (isShowing()) {
                this.dismiss();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tying dismissal to window detach lets the listener hear onDismiss.
        dismissSafely();
    }

    public interface CommonDialogListener {
        void onRightClick();

        void onLeftClick();

        void onDismiss();
    }

    public static class DialogListenerAdapter implements CommonDialogListener {
        /**
         * Cleared after the first callback, so later taps do nothing.
         */
        private CommonDialog dialog;

        public DialogListenerAdapter(CommonDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onRightClick() {
            // Dismisses only if the dialog is still showing; left and right taps behave the same.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        @Override
        public void onLeftClick() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;

        }

        @Override
        public void onDismiss() {
            // dismissSafely calls this and then dismisses the dialog itself, so only the reference
            // is dropped.
            dialog = null;
        }
    }
}
