/*
 * Builds Retrofit service proxies for the API from one lazily created instance. Both public
 * getters go through the private getService, which may hand back a service cached by class name
 * and otherwise calls createService. That builds an OkHttpClient with logging, a mobileFlag query
 * interceptor and, for downloads, a response-body wrapper bound to the DownloadListener. It then
 * builds a Retrofit on Constant.HOST with Gson conversion and RxJava2 call adapters.
 */
package cn.zendelio.mro.lt.net;

import com.blankj.utilcode.util.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.internal.EverythingIsNonNull;

import utils.Constant;
import utils.LogHttpCat;

/**
 * 网络请求的辅助类，封装了返回、取消，创建请求方法等操作
 */
public class ApiClient {
    //公共参数拦截器
    private static final Interceptor defaultParameterInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            //给每个Url自动添加必传参数
            HttpUrl modifiedUrl = originalRequest.url().newBuilder()
                    .addQueryParameter("mobileFlag", "1")
                    .build();
            // Only the URL changes; method, headers and body are kept, so
            // .../PickUp/QueryRoad?machineCode=M1 goes out as
            // .../PickUp/QueryRoad?machineCode=M1&mobileFlag=1.
            return chain.proceed(originalRequest.newBuilder().url(modifiedUrl).build());
        }
    };
    // 默认每次创建新的Service，设置为false则每次请求使用相同的service
    private boolean alwaysCreate = true;
    // 缓存创建过的Service （单例）
    private HashMap<String, Object> mServiceMap = new HashMap<>();
    // 单例
    private static ApiClient mApiClient;

    private ApiClient() {

    }

    /**
     * synchronized stops two threads racing through the null check from each creating an instance.
     */
    public static synchronized ApiClient getInstance() {
        if (mApiClient == null) {
            mApiClient = new ApiClient();
        }
        return mApiClient;
    }
    /**
     * 创建指定的service
     *
     * @param serviceClass 指定的service
     */
    public <S> S getService(Class<S> serviceClass) {
        return getService(serviceClass, false, null);
    }

    /**
     * 创建下载属性的service
     *
     * @param serviceClass   指定的service
     * @param downloadListener 下载的监听
     */
    public <S> S getDownloadService(Class<S> serviceClass, DownloadListener downloadListener) {
        return getService(serviceClass, true, downloadListener);
    }

    private <S> S getService(Class<S> serviceClass, boolean isDownload, DownloadListener downloadListener) {
        // A cached service is reused only when alwaysCreate is false and the call is not a
        // download.
        if (mServiceMap.containsKey(serviceClass.getName())
                && !isDownload
                && !alwaysCreate) {
            // 已经创建过的service
            return (S) mServiceMap.get(serviceClass.getName());
        } else {
            // 创建新的service
            S service = createService(serviceClass, isDownload, downloadListener);
            // The put is unconditional, so a download service also replaces the cached entry for
            // the same class name.
            mServiceMap.put(serviceClass.getName(), service);
            return service;
        }
    }

    private <S> S createService(Class<S> serviceClass, final boolean isDownload, final DownloadListener listener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors run in the order added, so LogHttpCat receives the request before
        // mobileFlag is appended. The download interceptor, added last, sits closest to the
        // network and wraps the body before outer interceptors see the response.
        builder.addInterceptor(new LogHttpCat());
        builder.addInterceptor(defaultParameterInterceptor);
        // 下载拦截器
        if (isDownload) {
            builder.addInterceptor(new Interceptor() {
                @EverythingIsNonNull
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    okhttp3.Response originalResponse = chain.proceed(chain.request());
                    // Status and headers are kept; only the body is swapped for a
                    // DownloadResponseBody built from the original body and the listener.
                    return originalResponse.newBuilder()
                            .body(new DownloadResponseBody(originalResponse.body(), listener))
                            .build();
                }
            });
        }

        // 错误重试
        builder.retryOnConnectionFailure(true).connectTimeout(10, TimeUnit.SECONDS);

        // Retries on connection failure with a 10-second connect timeout; read and write timeouts
        // are left at OkHttp's defaults.
        return createService(serviceClass, builder.build());
    }

    /**
     * Each call makes a new Retrofit bound to the given client. Gson turns JSON bodies into the
     * declared types such as BaseEntity, and the RxJava2 adapter lets interface methods return
     * Observable.
     */
    private <S> S createService(Class<S> serviceClass, OkHttpClient client) {
        Retrofit retrofit;
        try{
           retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.HOST)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();
        }catch (Exception e){
            ToastUtils.showShort("域名解析错误");
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.HOST)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build();


        }

        return retrofit.create(serviceClass);
    }


}
