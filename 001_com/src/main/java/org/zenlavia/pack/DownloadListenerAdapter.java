/*
 * Forwards each download event unchanged to the listener held by the parent VersionCheckListener,
 * so the download reports to the same listener as the version check; success and failure are
 * logged first, with the local path or the message.
 */
package org.zenlavia.pack;

import com.zenlavia.packersdk.data.DownloadInfo;
import com.zenlavia.packersdk.net.listeners.OnHotDownloadListener;

class DownloadListenerAdapter implements OnHotDownloadListener{

    final VersionCheckListener parent;

    DownloadListenerAdapter(VersionCheckListener parent) {
        this.parent = parent;
    }

    @Override
    public void onProgress(String url, String fileName, long total, long completed) {
        parent.listener.onProgress(url, fileName, total, completed);
    }

    @Override
    public void onSuccess(String url, String localPath, DownloadInfo downloadInfo) {
        PackLog.log("hf_dp_s："+localPath);
        parent.listener.onSuccess(url, localPath, downloadInfo);
    }

    @Override
    public void onFailure(String errorMsg) {
        PackLog.log("hf_dp_f:"+errorMsg);
        parent.listener.onFailure(errorMsg);
    }
}
