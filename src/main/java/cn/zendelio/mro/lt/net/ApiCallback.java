/*
 * Adapts an RxJava DisposableObserver into three abstract hooks for subclasses: onSuccess,
 * onFailure and onFinish. onError turns HTTP status codes into short messages before calling
 * onFailure. onNext and onComplete forward only when a view was given.
 */
package cn.zendelio.mro.lt.net;

import cn.zendelio.mro.lt.mvp.BaseView;

import com.blankj.utilcode.util.LogUtils;

import io.reactivex.observers.DisposableObserver;

import retrofit2.HttpException;

/**
 * 进行网络请求结果的回调处理
 */
public abstract class ApiCallback<M> extends DisposableObserver<M> {
    private BaseView mvpView;

    protected ApiCallback(BaseView v) {
        mvpView = v;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            int code = httpException.code();
            String msg = httpException.getMessage();
            // A 504 maps to a poor-network message, and a 502 or 404 maps to a server-error
            // message. Any other code keeps HttpException's own message.
            if (code == 504) {
                msg = "网络不给力";
            }
            if (code == 502 || code == 404) {
                msg = "服务器异常";
            }
            if (mvpView != null) {
                onFailure(msg);
            }
        } else {
            if (mvpView != null) {
                onFailure(e.getMessage());
            }
        }
        if (mvpView !=null){
            LogUtils.e(e.toString());
        }
        // onFinish runs here even when the view is null, unlike onComplete, which checks the view
        // first.
        this.onFinish();
    }

    @Override
    public void onNext(M m) {
        if (mvpView != null) {
            onSuccess(m);
        }
    }

    @Override
    public void onComplete() {
        if (mvpView != null) {
            onFinish();
        }
    }

    public abstract void onSuccess(M m);

    public abstract void onFailure(String errorMsg);

    public abstract void onFinish();
}
