package cn.zendelio.mro.lt.mvp;

import cn.zendelio.mro.lt.net.ApiClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * 所有Presenter的基类：持有View和ApiClient，请求在IO线程执行，结果回到主线程。
 */
public class BasePresenter<V extends BaseView> {
    protected V mvpView;
    protected ApiClient apiClient = ApiClient.getInstance();
    private CompositeDisposable mCompositeDisposable;

    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    //添加请求
    public void addSubscription(Observable observable, DisposableObserver observer) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        addDisposable(observer);
    }

    /**
     * 下载请求：在IO线程把响应体写入file（父目录不存在则创建），然后在主线程把file交给observer。
     */
    public void addDownloadSubscription(final File file, Observable<ResponseBody> observable, DisposableObserver observer) {
        observable.subscribeOn(Schedulers.io())
                .map(body -> writeFile(body, file))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        addDisposable(observer);
    }

    private synchronized void addDisposable(DisposableObserver observer) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(observer);
    }

    private static File writeFile(ResponseBody body, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } finally {
            body.close();
        }
        return file;
    }
}
