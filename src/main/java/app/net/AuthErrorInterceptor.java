/*
 * Reads every response body into a string. When the string is a JSON object whose code is 401
 * while App holds a token, it shows a toast, clears the token and user info in App, CacheStore and
 * SharedPreferences, and posts ToggleHolderB(false) on the default EventBus. The body is then
 * rebuilt from the same string, because string() consumes the original stream.
 */
package app.net;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydarex.qkvideo.App;

import app.model.ToggleHolderB;
import store.CacheStore;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义拦截器，用于处理接口登录成功后的登录状态过期的接口数据。
 */
public class AuthErrorInterceptor implements okhttp3.Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        ResponseBody originalBody = response.body();
        String res = originalBody.string();
        try {
            JSONObject json = new JSONObject(res);
            // getInt throws JSONException when code is missing or not numeric, and so does a body
            // that is not a JSON object. The catch lets such responses pass through unchanged.
            if (json.getInt("code") == 401 && App.getWeakInstance().hasToken()) {
                ToastUtils.showLong("登录已过期");
                App.getWeakInstance().setToken(null);
                App.getWeakInstance().setUserInfo(null);
                CacheStore.getInstance().clearUserInfo();
                SPUtils.getInstance().put("token", "");
                EventBus.getDefault().post(new ToggleHolderB(false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseBody newBody = ResponseBody.create(originalBody.contentType(), res);

        return response.newBuilder().body(newBody).build();
    }
}
