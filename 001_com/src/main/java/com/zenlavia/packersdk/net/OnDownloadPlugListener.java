/*
 * Adapts the download library's callbacks to plugin downloads. Each event updates the
 * PlugDownloadState registered under the same URL in DownloadStateManager. The simpler onSuccess
 * and onFailure are left abstract for subclasses. An event whose URL has no registered state
 * changes nothing, and every exception is printed and swallowed.
 */
package com.zenlavia.packersdk.net;

import android.util.Log;

import org.zenlavia.pack.DownloadListener;
import org.zenlavia.pack.DownloadStateManager;

abstract class OnDownloadPlugListener implements DownloadListener {

    @Override
    public void onStart(int id, String url, String destPath, long totalLength) {
        try {
            Log.d("start","onstart");
            if (DownloadStateManager.getInstance().findByUrl(url) == null)
                return;
            DownloadStateManager.getInstance().findByUrl(url)
                    .setFilePath(destPath);
            DownloadStateManager.getInstance().findByUrl(url)
                    .setState("start");
        } catch (Exception e) {
            dealExcption(e);
        }
    }

    @Override
    public void onRetry(int id, String url, String destPath) {
        try {
            if (DownloadStateManager.getInstance().findByUrl(url) == null)
                return;
            DownloadStateManager.getInstance().findByUrl(url)
                    .setState("retry");
        } catch (Exception e) {
            dealExcption(e);
        }
    }

    @Override
    public void onProgress(int id, String url, String destPath,
                           long byteWrited, long totalBytes) {
        try {
            // Percent is a fraction rounded to two decimals: 512 of 1024 gives 0.5, and 1 of 3
            // gives 0.33. It is computed before the lookup, so it runs even when no state matches.
            float per = Math.round((float) byteWrited / totalBytes * 100.0F) / 100.0F;
            if (DownloadStateManager.getInstance().findByUrl(url) == null)
                return;
            DownloadStateManager.getInstance().findByUrl(url).setPercent(per);
            DownloadStateManager.getInstance().findByUrl(url)
                    .setByteWritted(byteWrited);
            DownloadStateManager.getInstance().findByUrl(url)
                    .setTotalByte(totalBytes);
            DownloadStateManager.getInstance().findByUrl(url)
                    .setState("progress");
        } catch (Exception e) {
            dealExcption(e);
        }
    }

    @Override
    public void onSuccess(int id, String url, String destPath) {
        try {
            // The subclass callback runs before the state is marked "success". If that callback
            // throws, the state never reaches "success".
            onSuccess(url, destPath);
            if (DownloadStateManager.getInstance().findByUrl(url) == null)
                return;
            DownloadStateManager.getInstance().findByUrl(url)
                    .setState("success");
        } catch (Exception e) {
            dealExcption(e);
        }

    }

    /**
     * Subclass hook for a finished download, with the URL and the file's destination path.
     */
    public abstract void onSuccess(String url, String destPath);

    /**
     * Subclass hook for a failed download. It receives only the result text; the status code is
     * dropped.
     */
    public abstract void onFailure(String result);

    @Override
    public void onFailure(int id, String url, String destPath,
                          int statusCode, String result) {
        try {
            // The subclass is notified before the state is marked failed. An exception thrown by
            // the subclass leaves the previous state in place.
            onFailure(result);
            if (DownloadStateManager.getInstance().findByUrl(url) == null)
                return;
            DownloadStateManager.getInstance().findByUrl(url)
                    .setState("failuer");
            DownloadStateManager.getInstance().findByUrl(url);
        } catch (Exception e) {
            dealExcption(e);
        }
    }

    @Override
    public void onCancel(int id, String url, String destPath) {
        try {
            if (DownloadStateManager.getInstance().findByUrl(url) == null)
                return;
            DownloadStateManager.getInstance().findByUrl(url)
                    .setState("cancel");
        } catch (Exception e) {
            dealExcption(e);
        }
    }

    @Override
    public void onStop(int id, String url, String destPath) {
        try {
            if (DownloadStateManager.getInstance().findByUrl(url) == null)
                return;
            DownloadStateManager.getInstance().findByUrl(url)
                    .setState("stop");
        } catch (Exception e) {
            dealExcption(e);
        }
    }

    /**
     * Only prints the stack trace, so a listener error never reaches the download engine.
     */
    private void dealExcption(Exception e) {
        e.printStackTrace();
    }
}
