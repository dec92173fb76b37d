/*
 * Maps RxJava Observer callbacks onto onStart, onSuccess, onFailure and onFinish, and runs each
 * onNext value through transform first. Subclasses supply onSuccess and onFailure.
 */
package app.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ApiObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
        onStart(d);
    }


    @Override
    public void onNext(T t) {
        // An exception thrown by transform or onSuccess is printed and swallowed here, so it never
        // reaches onFailure.
        try {
            onSuccess(transform(t));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    /**
     * 网络请求开始前调用.
     */
    public void onStart(Disposable d) {

    }

    /**
     * 数据请求成功时回调.
     *
     * @param t 请求结果
     */
    public abstract void onSuccess(T t);

    /**
     * 数据请求错误时回调.
     *
     * @param e 错误内容
     */
    public abstract void onFailure(Throwable e);

    /**
     * 数据请求完毕时回调.
     */
    public void onFinish() {

    }

    public T transform(T t) throws Exception {
        return t;
    }
}
