package org.zenlavia.pack;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads one url to destPath. Failed attempts are retried up to retryCount times; a task that
 * may use Wi-Fi only waits in the dispatcher while another network is connected.
 */
public class DownloadTask implements Runnable {
    public static final int NETWORK_WIFI = 2;
    private static final AtomicInteger ids = new AtomicInteger();

    private final int id = ids.incrementAndGet();
    private String url;
    private String destPath;
    private int retryCount;
    private int networkType;
    private Context context;
    private DownloadListener listener;
    volatile DownloadStatus status = DownloadStatus.PENDING;
    private volatile boolean canceled;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setNetworkType(Context context, int networkType) {
        this.context = context;
        this.networkType = networkType;
    }

    /**
     * Whether the current network lets this task run.
     */
    boolean networkAllowed() {
        return networkType != NETWORK_WIFI || DownloadUtils.isWifiConnected(context);
    }

    void cancel() {
        canceled = true;
        if (status == DownloadStatus.PENDING || status == DownloadStatus.DEAL_NET_STATE_CHANCE) {
            status = DownloadStatus.INVALID;
            listener.onCancel(id, url, destPath);
        }
    }

    void waitForNetwork() {
        status = DownloadStatus.DEAL_NET_STATE_CHANCE;
        listener.onStop(id, url, destPath);
    }

    @Override
    public void run() {
        if (canceled) {
            return;
        }
        status = DownloadStatus.RUNNING;
        String error = null;
        int code = 0;
        for (int attempt = 0; attempt <= retryCount && !canceled; attempt++) {
            if (attempt > 0) {
                listener.onRetry(id, url, destPath);
                sleep(200L * attempt);
            }
            try {
                code = fetch();
                if (code == HttpURLConnection.HTTP_OK) {
                    status = DownloadStatus.SUCCESSFUL;
                    listener.onSuccess(id, url, destPath);
                    return;
                }
                error = "http status " + code;
            } catch (IOException e) {
                error = e.toString();
            }
        }
        if (canceled) {
            status = DownloadStatus.INVALID;
            listener.onCancel(id, url, destPath);
            return;
        }
        status = DownloadStatus.FAILURE;
        listener.onFailure(id, url, destPath, code, error);
    }

    private int fetch() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            long total = conn.getContentLength();
            listener.onStart(id, url, destPath, total);
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                long written = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (canceled) {
                        throw new IOException("canceled");
                    }
                    out.write(buffer, 0, read);
                    written += read;
                    listener.onProgress(id, url, destPath, written, total);
                }
            } finally {
                out.close();
                in.close();
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
