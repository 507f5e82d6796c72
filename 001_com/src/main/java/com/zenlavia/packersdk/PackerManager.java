package com.zenlavia.packersdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zenlavia.packer.app.PluginLoader;
import com.zenlavia.packer.app.UpdateCallback;
import com.zenlavia.packersdk.data.DownloadInfo;
import com.zenlavia.packersdk.net.SendDownloadInfoCmd;
import com.zenlavia.packersdk.net.listeners.OnCheckVersionInfoListener;
import com.zenlavia.packersdk.net.listeners.OnHotDownloadListener;
import com.zenlavia.packersdk.net.listeners.OnUpdataListener;
import com.zenlavia.packersdk.net.requests.SendDownloadInfoRequest;

import org.zenlavia.pack.DownloadManager;
import org.zenlavia.pack.FileVerifier;
import org.zenlavia.pack.PackConfig;
import org.zenlavia.pack.PackStateException;
import org.zenlavia.pack.VersionCheckOwner;

import java.io.File;

/**
 * Entry of the update flow: init keeps the application context and the settings, updata checks
 * the version, downloads the plugin it names, installs it through the frame as the current
 * revision and reports to the listener.
 */
public class PackerManager {
    private static PackerManager instance;
    private Context context;

    public static synchronized PackerManager getInstance() {
        if (instance == null) {
            instance = new PackerManager();
        }
        return instance;
    }

    public void init(Context context, String publicKey) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        PackConfig.PUBLIC_KEY = publicKey;
        PackConfig.DEBUG = (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        PackConfig.DOWNLOAD_DIR = new File(this.context.getFilesDir(), "zenlavia_download") + File.separator;
        DownloadManager.getInstance().registerNetStateReceiver(this.context);
    }

    public Context getContext() throws PackStateException {
        if (context == null) {
            throw new PackStateException("PackerManager.init has not been called");
        }
        return context;
    }

    public void updata(final OnUpdataListener listener) {
        new VersionCheckOwner().check(PluginLoader.getInstance().getFrame(), new OnHotDownloadListener() {
            @Override
            public void onProgress(String url, String fileName, long completed, long total) {
                listener.onProgress(url, fileName, total, completed);
            }

            @Override
            public void onSuccess(final String url, final String localPath, DownloadInfo downloadInfo) {
                try {
                    if (FileVerifier.checkMd5(new File(localPath), downloadInfo.getMd5())) {
                        PluginLoader.getInstance().getFrame().update(localPath, true, new UpdateCallback() {
                            @Override
                            public void callback(int type, int revision, String info) {
                                if (type == UpdateCallback.SUCCESS) {
                                    listener.onSuccess(url, localPath);
                                } else {
                                    listener.onFailure(OnCheckVersionInfoListener.UNKNOWERROR, info);
                                }
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String msg = "plugin md5 verify fail: " + localPath;
                listener.onFailure(OnCheckVersionInfoListener.GETDOWNLOADINFOFAIL, msg);
                try {
                    SendDownloadInfoRequest request = new SendDownloadInfoRequest(
                            PluginLoader.getInstance().getFrame().getHostPackageInfo().versionCode, "FAIL");
                    request.setError_code("md5_failed");
                    request.setError_msg(msg);
                    request.setMd5(downloadInfo.getMd5());
                    new SendDownloadInfoCmd().sendDownladInfo(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                listener.onFailure(OnCheckVersionInfoListener.GETDOWNLOADINFOFAIL, errorMsg);
            }
        });
    }
}
