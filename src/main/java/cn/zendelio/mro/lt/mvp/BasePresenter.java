/*
 * Base for presenters: attachView stores the view that subclasses report to, and both helpers
 * subscribe on the IO scheduler and deliver to the observer on the Android main thread, so
 * observers may update the UI directly.
 */
package cn.zendelio.mro.lt.mvp;

import cn.zendelio.mro.lt.net.ApiClient;

import com.blankj.utilcode.util.FileIOUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.ResponseBody;

/**
 * 所有Presenter的基类：持有View和ApiClient，请求在IO线程执行，结果回到主线程。
 */
public class BasePresenter<V extends BaseView> {
    protected V mvpView;
    protected ApiClient apiClient = ApiClient.getInstance();

    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    //添加请求
    public void addSubscription(Observable observable, DisposableObserver observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 下载请求：在IO线程把响应体写入file（父目录不存在则创建），然后在主线程把file交给observer。
     */
    public void addDownloadSubscription(final File file, Observable<ResponseBody> observable, DisposableObserver observer) {
        observable.subscribeOn(Schedulers.io())
                .map(body -> {
                    // Runs on the IO thread because the map sits after subscribeOn and before
                    // observeOn; the observer then gets the same File object once the stream is
                    // written.
                    FileIOUtils.writeFileFromIS(file, body.byteStream());
                    return file;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
