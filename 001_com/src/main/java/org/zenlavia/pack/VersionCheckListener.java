/*
 * Acts on a version check result: it either reports an already present package at once, or sets
 * the wifi-only flag from the policy and starts a plugin download whose events come back through
 * DownloadListenerAdapter to the same listener. Failures it catches or receives reach that
 * listener as one message string.
 */
package org.zenlavia.pack;

import com.zenlavia.packer.app.LoaderInstance;
import com.zenlavia.packersdk.data.DownloadInfo;
import com.zenlavia.packersdk.net.DownloadPlugCmd;
import com.zenlavia.packersdk.net.listeners.OnCheckVersionInfoListener;
import com.zenlavia.packersdk.net.listeners.OnHotDownloadListener;

import java.io.PrintWriter;
import java.io.StringWriter;

class VersionCheckListener implements OnCheckVersionInfoListener{

    final OnHotDownloadListener listener;
    final LoaderInstance loader;
    final VersionCheckOwner owner;

    VersionCheckListener(VersionCheckOwner owner, OnHotDownloadListener listener, LoaderInstance loader) {
        super();
        this.owner = owner;
        this.listener = listener;
        this.loader = loader;
    }

    @Override
    public void onSuccess(DownloadInfo downloadInfo, String downloadPolicy) {
        // downloadInfo must be non-null, because it is dereferenced here before the try.
        PackLog.log("download_check_s"+downloadInfo.getMd5());
        try{
            boolean flag=owner.needsDownload(downloadInfo);
            if ((!flag)) {
                // Success without any download: the url is localhost and the path is DOWNLOAD_DIR
                // plus the md5, so md5 ab12 gives DOWNLOAD_DIR + ab12.
                listener.onSuccess("localhost", PackConfig.DOWNLOAD_DIR+downloadInfo.getMd5(),
                        downloadInfo);
                return;
            }
        }catch(Exception ex){
            // An exception from needsDownload is reported as its stack trace text, and no download
            // starts.
            ex.printStackTrace();
            StringWriter writer=new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            listener.onFailure(writer.toString());
            return;
        }

        DownloadPlugCmd pluginCmd = new DownloadPlugCmd();

        // Both wifi policies set wifi-only on the DownloadManager singleton; any other policy
        // clears it.
        if(OnCheckVersionInfoListener.POLICY_WIFI.equals(downloadPolicy) || OnCheckVersionInfoListener.POLICY_DIFF_WIFI.equals(downloadPolicy)) {
            DownloadManager.getInstance().setWifiOnly(true);
        } else {
            DownloadManager.getInstance().setWifiOnly(false);
        }

        // Under wifi-diff a missing diff fails instead of falling back to a full download, and
        // wifi-only has already been set above either way.
        if(OnCheckVersionInfoListener.POLICY_DIFF_WIFI.equals(downloadPolicy) && downloadInfo.getDiff() == null) {
            listener.onFailure("there is no diff to match your download policy wifi-diff");
        } else {
            pluginCmd.downloadPlug(loader, downloadInfo, new DownloadListenerAdapter(this));
        }
    }

    @Override
    public void onFailure(int errorCode, String errorString) {
        // The error code is dropped; only the message reaches the listener.
        listener.onFailure(errorString);
    }
}
