package cn.zendelio.mro.lt.net;

/**
 * Implemented by callers of ApiClient.getDownloadService to receive download progress.
 */
public interface DownloadListener {
    /**
     * 下载中
     *
     * @param progress 进度
     */
    void onProgress(int progress);
}
