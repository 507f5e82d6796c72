package org.zenlavia.pack;

/**
 * Events of one download task, identified by its id, url and destination path.
 */
public interface DownloadListener {

    void onStart(int id, String url, String destPath, long totalLength);

    void onRetry(int id, String url, String destPath);

    void onProgress(int id, String url, String destPath, long byteWrited, long totalBytes);

    void onSuccess(int id, String url, String destPath);

    void onFailure(int id, String url, String destPath, int statusCode, String result);

    void onCancel(int id, String url, String destPath);

    void onStop(int id, String url, String destPath);
}
