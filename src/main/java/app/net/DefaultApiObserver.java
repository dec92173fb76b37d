/*
 * Gives ApiObserver a default failure handler that logs the error message and shows a long
 * network-error toast. Subclasses still implement onSuccess.
 */
package app.net;

import com.blankj.utilcode.util.ToastUtils;

import app.util.MediaUtils;

public abstract class DefaultApiObserver<T> extends ApiObserver<T> {
    private static final String TAG = "RequestCallBack";


    @Override
    public void onFailure(Throwable e) {
        MediaUtils.logDebug(TAG, "onErrors:" + e.getMessage());
        ToastUtils.showLong("网络请求异常，请检查网络连接设置。");
    }

    @Override
    public T transform(T t) throws Exception {
        return t;
    }
}
