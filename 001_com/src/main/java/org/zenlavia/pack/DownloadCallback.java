/*
 * Callback contract that reports a download's result by id and URL.
 */
package org.zenlavia.pack;

public interface DownloadCallback {

    void onSuccess(int downloadId, String url, String filePath);

    void onFailure(int downloadId, String url, int errorCode, String errorMsg);
}
