/*
 * OkHttp interceptor that times chain.proceed with System.nanoTime and writes one line per call: a
 * debug line with status code and milliseconds, or an error line when the call throws.
 */
package utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 把每个请求的方法、地址、响应码和耗时写进日志（LogCat）；不读取响应体。
 */
public class LogHttpCat implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogCat.e("HTTP " + request.method() + " " + request.url() + " 失败：" + e);
            // Rethrown so the caller still sees the failure; the log line is only a side effect.
            throw e;
        }
        long time = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        LogCat.d("HTTP " + request.method() + " " + request.url() + " -> " + response.code() + " (" + time + "ms)");
        return response;
    }
}
