/*
 * Requests a file from a full URL given per call; @Streaming leaves the body unbuffered for
 * incremental reading.
 */
package cn.zendelio.mro.lt.net.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApiCenter {

    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);
}
