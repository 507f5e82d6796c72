package org.zenlavia.pack;

import com.zenlavia.packer.app.LoaderInstance;
import com.zenlavia.packersdk.data.DownloadInfo;
import com.zenlavia.packersdk.net.CheckVersionInfoCmd;
import com.zenlavia.packersdk.net.listeners.OnHotDownloadListener;

import java.io.File;

/**
 * Runs the version check and decides whether the plugin it names still has to be downloaded.
 */
public class VersionCheckOwner {

    public void check(LoaderInstance loader, OnHotDownloadListener listener) {
        new CheckVersionInfoCmd().checkVersionInfov2(new VersionCheckListener(this, listener, loader));
    }

    /**
     * False when the download dir already holds the file with the plugin's md5.
     */
    boolean needsDownload(DownloadInfo info) throws Exception {
        return !FileVerifier.verifyMd5(new File(PackConfig.DOWNLOAD_DIR + info.getMd5()), info.getMd5());
    }
}
