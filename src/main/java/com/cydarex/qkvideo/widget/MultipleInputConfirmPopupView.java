/*
 * Provides a centered popup for editing run-time settings: area code, version name, channel,
 * time-out, a choice between two base addresses and a cache switch. onCreate() binds the views,
 * fills them from the app instance and AppConfig, and wires the two buttons. Cancel only
 * dismisses. Confirm writes the values back to the app instance, the cached location and the
 * cached app config, then dismisses.
 */
package com.cydarex.qkvideo.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.AppConfig;
import app.util.MediaUtils;
import store.CacheStore;
import com.kyleduo.switchbutton.SwitchButton;
import com.lxj.xpopup.core.CenterPopupView;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.R;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.LocationBean;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public class MultipleInputConfirmPopupView extends CenterPopupView {

    private EditText areaEdit;
    private EditText versionEdit;
    private EditText channelEdit;
    private EditText timeOutEdit;
    private RadioButton productionRadio;
    private RadioButton testRadio;
    private RadioGroup radioGroup;
    private TextView cancelBtn;
    private TextView confirmBtn;
    private SwitchButton cacheSwitch;

    public MultipleInputConfirmPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.custom_multiple_input_popup;
    }

    /**
     * Every other method uses these fields, so this must run first; onCreate() calls it before
     * anything else.
     */
    private void bindViews() {

        areaEdit = findViewById(R.id.et_area);
        timeOutEdit = findViewById(R.id.et_time_out);
        versionEdit = findViewById(R.id.et_version);
        channelEdit = findViewById(R.id.et_channel);
        productionRadio = findViewById(R.id.radio_button1);
        testRadio = findViewById(R.id.radio_button2);
        radioGroup = findViewById(R.id.radio_group);
        cancelBtn = findViewById(R.id.btn_cancel);
        confirmBtn = findViewById(R.id.btn_confirm);
        cacheSwitch = findViewById(R.id.switch_button);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bindViews();
        areaEdit.setText(App.getWeakInstance().getCityCode());
        versionEdit.setText(App.getWeakInstance().getAppVersionName());
        // The time-out field shows the selected index, which confirm writes back together with the
        // mock time-out.
        timeOutEdit.setText("" + App.getWeakInstance().getSelectedIndex());
        String channelFlag = AppConfig.channel;
        channelEdit.setText(channelFlag);
        // The radio buttons are preset from the current mock base address: the first known address
        // selects the production button and the second selects the test button. Any other value
        // falls back to the debug flag.
        if (App.getWeakInstance().mockBaseUrl.equals("https://c.api.video.example")) {
            productionRadio.toggle();

        } else if (App.getWeakInstance().mockBaseUrl.equals("https://t.api.video.example/")) {
            testRadio.toggle();
        } else {
            if (!AppConfig.debug) {
                productionRadio.toggle();
            } else {
                testRadio.toggle();
            }
        }
        cacheSwitch.setChecked(App.getWeakInstance().useCache);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // The area text becomes the city code of both the cached location (with time -1)
                // and the app.
                String area = areaEdit.getText().toString().trim();
                LocationBean locationBean = new LocationBean();
                locationBean.setCityCode(area);
                locationBean.setTime(-1L);
                CacheStore.getInstance().saveLocation(locationBean);
                App.getWeakInstance().setCityCode(area);

                String appVs = versionEdit.getText().toString().trim();
                App.getWeakInstance().setAppVersionName(appVs);

                // The channel text is stored as uid; AppConfig.channel, which filled the field, is
                // not changed here.
                String chl = channelEdit.getText().toString().trim();
                App.getWeakInstance().uid = chl;

                // The config is loaded once, changed below and saved in a single call before
                // dismissing.
                AppConfigBean appConfig = CacheStore.getInstance().getAppConfig("");
                String timeOut = timeOutEdit.getText().toString().trim();
                // Text that is not a whole number keeps the time-out as it was; the other fields
                // are still saved.
                if (MediaUtils.isInt(timeOut)) {
                    appConfig.setMockTimeOut(Integer.parseInt(timeOut));
                    App.getWeakInstance().setSelectedIndex(Integer.parseInt(timeOut));
                }

                // When production is not checked, the test address is saved, so the radio
                // selection alone decides the address.
                if (productionRadio.isChecked()) {
                    appConfig.setMockBaseUrl("https://c.api.video.example");
                } else {
                    appConfig.setMockBaseUrl("https://t.api.video.example/");
                }
                // The switch state goes to both the app instance and the saved config, so they
                // agree after confirm.
                App.getWeakInstance().useCache = cacheSwitch.isChecked();

                appConfig.setUseCache(cacheSwitch.isChecked());

                CacheStore.getInstance().saveAppConfig(appConfig);
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

}
