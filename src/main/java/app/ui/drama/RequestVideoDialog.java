/*
 * A dialog that lets the user type the name of a wanted video and send it as a search-feedback
 * request. onCreate sets the layout, looks up the views, wires the submit and cancel buttons,
 * focuses the input with the soft keyboard, and enables submit only while the trimmed input is
 * non-empty. Submitting closes the dialog, reports the keyword through DmpReporter, then posts it
 * to the feedback API and shows a toast when the response reports success.
 */
package app.ui.drama;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.RequestVideoBean;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import app.api.ApiService;
import app.net.DefaultApiObserver;
import app.dmp.report.DmpReporter;

import io.reactivex.subjects.PublishSubject;

public class RequestVideoDialog extends Dialog {
    /**
     * These fields are filled by bindViews and stay null until onCreate has run.
     */
    private EditText input;
    private TextView submit;
    private ImageView cancel;

    public RequestVideoDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Dialog.findViewById only finds views after setContentView, so this must run in onCreate
     * after the layout is set.
     */
    private void bindViews() {
        input = findViewById(R.id.et_name);
        submit = findViewById(R.id.tv_submit);
        cancel = findViewById(R.id.image_cancel);
    }

    private void submitRequest(String keyword) {
        // The dialog closes first, so the user gets no wait; the report and the request then go
        // ahead regardless.
        dismiss();
        DmpReporter.reportSearchEvent(11,keyword,"");
        HttpUtils httpUtils = HttpUtils.INSTANCE;
        // A Gson-backed ApiService is built from the shared HttpUtils instance for this one call.
        ApiService apiService = httpUtils.createByGson(ApiService.class);
        RequestVideoBean mRequestVideoBean = new RequestVideoBean();
        mRequestVideoBean.setKeyword(keyword);
        // The feedback request is subscribed with ActivityLifeCycleEvent.DESTROY and a newly
        // created subject. The result arrives in the DefaultApiObserver below.
        httpUtils.toSubscribe(apiService.postSearchFeedback(mRequestVideoBean), ActivityLifeCycleEvent.DESTROY, PublishSubject.create(), new DefaultApiObserver<ResponseBean<Object>>() {
            @Override
            public void onSuccess(ResponseBean<Object> bean) {
                // The toast appears only when the response reports success; any other outcome
                // shows nothing from this observer.
                if (bean.isSuccessful()) {
                    ToastUtils.showLong("已成功提交求片信息，最快将在1个工作日内上线");
                }
            }

        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_request_video);
        bindViews();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                // Leading and trailing spaces are removed before sending; for example "  abc " is
                // sent as "abc".
                String content = input.getText().toString().trim();
                submitRequest(content);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // The input takes focus before the keyboard is requested, so typing goes straight into it.
        input.requestFocus();
        KeyboardUtils.showSoftInput();
        // The watcher fires only on edits, so the submit button's state before the first edit
        // comes from the layout.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only text such as "   " trims to empty and disables submit; any
                // visible character enables it.
                if (charSequence.toString().trim().isEmpty()) {
                    submit.setEnabled(false);
                } else {
                    submit.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
