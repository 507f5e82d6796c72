/*
 * Singleton front end that turns a DownloadRequest into a DownloadTask and hands it to the shared
 * DownloadDispatcher. A wifi-only flag, set beforehand, picks the task's network type. A
 * separately registered receiver can watch connectivity changes.
 */
package org.zenlavia.pack;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zenlavia.libdownload.common.NetStateReceiver;
import com.zenlavia.libdownload.data.DownloadRequest;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DownloadManager {
    private static DownloadManager instance;
    private DownloadListener listener;
    private DownloadDispatcher downloader = DownloadDispatcher.getInstance();

    private boolean wifiOnly = false;

    private DownloadManager() {
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock keeps two threads
     * from each creating one.
     */
    public static DownloadManager getInstance() {
        if (null == instance) {
            synchronized (DownloadManager.class) {
                if (null == instance) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }


    /**
     * Each call registers a fresh NetStateReceiver for the connectivity-change broadcast.
     */
    public void registerNetStateReceiver(Context context) {
        NetStateReceiver stateChangeReceiver = new NetStateReceiver();
        context.registerReceiver(stateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Throws IllegalArgumentException before any task is built when the listener or the request
     * URL is null; the listener field is assigned even then.
     */
    public void download(Context context,DownloadRequest request, DownloadListener listener) {
        this.listener = listener;
        if (this.listener == null || request.getUrl()==null)
            throw new IllegalArgumentException("DownloadListener or Url cannot be null");
        try {
            DownloadTask task = new DownloadTask();
            task.setUrl(request.getUrl());
            // Every task gets ten retries.
            task.setRetryCount(10);
            task.setDestPath(request.getDestPath());
            task.setListener(listener);
            // wifiOnly is read at call time, so setWifiOnly affects only later downloads;
            // otherwise network type 0 is passed.
            if (wifiOnly) {
                task.setNetworkType(context,DownloadTask.NETWORK_WIFI);
            }else {
                task.setNetworkType(context,0);
            }
            downloader.addTask(task);
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            listener.onFailure(0,request.getUrl(),"null",10,sw.toString());
        }
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public void cancelAll(){
        downloader.cancelAll();
    }

}
