/*
 * Fetches the playback SDK's auth code by requesting the boot config and handing the auth code
 * field of the returned AppConfigBean to the callback. It calls onFail when the request fails or
 * the server reports no success.
 */
package app.auth;

import com.obrilor.playsdk.register.IAuthCodeGetter;
import com.cydarex.qkvideo.App;
import com.cydarex.qkvideo.bean.AppConfigBean;
import com.cydarex.qkvideo.bean.ResponseBean;
import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;
import com.cydarex.qkvideo.utils.network.HttpUtils;

import app.AppConfig;
import app.api.ApiService;
import app.net.DefaultApiObserver;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class AuthCodeFetcher implements IAuthCodeGetter {

    @Override
    public void getAuthCode(final AuthCodeCallBack callback) {
        // The channel query uses the App uid when it is non-empty and the device's Android ID
        // otherwise.
        HttpUtils.INSTANCE.toSubscribe(HttpUtils.INSTANCE.createByGson(ApiService.class).getBootConfig(App.getWeakInstance().uid.isEmpty() ? AppConfig.androidId : App.getWeakInstance().uid), ActivityLifeCycleEvent.DESTROY, PublishSubject.create(), new DefaultApiObserver<ResponseBean<AppConfigBean>>() {
            @Override
            public void onStart(Disposable d) {
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                callback.onFail();
            }

            @Override
            public void onSuccess(ResponseBean<AppConfigBean> responseBean) {
                // A response that arrives but is not marked successful still lands in onSuccess,
                // so this check routes server-side errors to onFail as well.
                if (responseBean.isSuccessful()) {
                    callback.onSuccess(responseBean.getData().getFengxingAuthCode());
                    return;
                }
                callback.onFail();
            }
        });
    }
}
