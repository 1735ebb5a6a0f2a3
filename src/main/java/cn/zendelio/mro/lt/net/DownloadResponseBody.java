/*
 * Wraps an OkHttp response body so that reading it reports progress: source() wraps the real
 * source once in a forwarding source that counts bytes, and each read turns the running total into
 * a percent of contentLength and calls the listener only when that percent changes. Media type and
 * length pass straight through from the wrapped body.
 */
package cn.zendelio.mro.lt.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装下载的响应体，调用方读取时把已读百分比（0-100）报给DownloadListener；同一百分比只报一次。
 */
public class DownloadResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final DownloadListener downloadListener;
    private BufferedSource bufferedSource;

    public DownloadResponseBody(ResponseBody responseBody, DownloadListener downloadListener) {
        this.responseBody = responseBody;
        this.downloadListener = downloadListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            // Cached so every caller reads one counting stream; building a second would restart
            // the count at zero.
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;
            // Starts at -1 so the first computed percent, even 0, counts as a change and is
            // reported.
            int lastProgress = -1;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                long total = contentLength();
                int progress;
                if (bytesRead == -1) {
                    // 读完
                    progress = 100;
                } else {
                    // Example: 512 of 2048 bytes read gives 512 * 100 / 2048 = 25; with a length
                    // of -1 progress stays at lastProgress, so nothing is reported until the end
                    // of the stream gives 100.
                    totalBytesRead += bytesRead;
                    // 长度未知时只在读完时报100
                    progress = total > 0 ? (int) (totalBytesRead * 100 / total) : lastProgress;
                }
                if (downloadListener != null && progress != lastProgress) {
                    lastProgress = progress;
                    downloadListener.onProgress(progress);
                }
                return bytesRead;
            }
        };
    }
}
