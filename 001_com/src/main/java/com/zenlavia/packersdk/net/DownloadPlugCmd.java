/*
 * Downloads a plugin package and reports failures to a remote analytics endpoint. When the server
 * offers a diff and the native patch code is loaded, it downloads only the patch, checks it
 * against the installed app's APK and merges the two with PatchInstaller. Otherwise it downloads
 * the complete package. A PlugDownloadState is registered in DownloadStateManager before any
 * download starts, so that the OnDownloadPlugListener callbacks can find it by URL and update it.
 * If the merge fails, the code falls back to the complete download and also sends a "diff_failed"
 * report.
 */
package com.zenlavia.packersdk.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenlavia.libdownload.data.DownloadRequest;
import com.zenlavia.libmerge.data.MergeInfo;
import com.zenlavia.packer.app.LoaderInstance;
import com.zenlavia.packersdk.PackerManager;
import com.zenlavia.packersdk.data.DownloadInfo;
import com.zenlavia.packersdk.data.PlugDownloadState;
import com.zenlavia.packersdk.net.listeners.OnHotDownloadListener;
import com.zenlavia.packersdk.net.requests.SendDownloadInfoRequest;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.zenlavia.pack.DownloadManager;
import org.zenlavia.pack.DownloadStateManager;
import org.zenlavia.pack.FileVerifier;
import org.zenlavia.pack.HttpCommand;
import org.zenlavia.pack.PackConfig;
import org.zenlavia.pack.PackStateException;
import org.zenlavia.pack.PatchCallback;
import org.zenlavia.pack.PatchInstaller;

public class DownloadPlugCmd extends HttpCommand {

    /**
     * Entry point. Any exception thrown while building the state or starting a download does not
     * propagate: its stack trace is turned into text and handed to listener.onFailure.
     */
    public void downloadPlug(final LoaderInstance instance, final DownloadInfo info,  final OnHotDownloadListener listener) {
        try {
            PlugDownloadState state = new PlugDownloadState();
            state.setVersion(info.getVersion());
            state.setPulgId(info.getPackage_name());
            state.setPlug_name(info.getPackage_name());
            // When a diff is offered, the state takes the diff's URL and md5 even if the diff URI
            // is null. The state's URL is the key the listener callbacks use with findByUrl.
            if (info.getDiff() != null) {
                state.setMd5(info.getDiff().getMd5());
                state.setUrl(info.getDiff().getUri());
            } else {
                state.setMd5(info.getMd5());
                state.setUrl(info.getUri());
            }
            // The state is registered before the download is started, so that onStart and the
            // later callbacks can find it.
            DownloadStateManager.getInstance().addState(state);
            final PatchInstaller patchInstaller = new PatchInstaller(PackerManager.getInstance().getContext());
            // The diff route needs three things: a diff object, a non-null diff URI and the native
            // patch library loaded. If any is missing, the complete package is downloaded instead.
            if (info.getDiff() != null && info.getDiff().getUri() != null && PatchInstaller.nativeLoaded) {//diff download
                final DownloadRequest request = new DownloadRequest();
                request.setUrl(info.getDiff().getUri());
                request.setMd5(info.getDiff().getMd5());
                // The patch file is named after its expected md5 inside DOWNLOAD_DIR, so that
                // FileVerifier can later check the file against that same value.
                request.setDestPath(PackConfig.DOWNLOAD_DIR + info.getDiff().getMd5());
                downloadDiff(instance, info, listener, patchInstaller, request);
            } else {
                downloadComplete(instance, info, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace is printed to the log and also captured as a string for the
            // listener, which receives only text.
            StringWriter w = new StringWriter();
            PrintWriter pw = new PrintWriter(w);
            e.printStackTrace(pw);
            listener.onFailure(w.toString());
        }
    }

    /**
     * Downloads the full package into DOWNLOAD_DIR plus the package md5. This is also the fallback
     * when a patch merge fails. Success is forwarded to the listener together with the
     * DownloadInfo. Failure is forwarded and then sent as a "download_failed" report.
     */
    final void downloadComplete(final LoaderInstance instance, final DownloadInfo info,final  OnHotDownloadListener listener) throws PackStateException {
        DownloadRequest request = new DownloadRequest();
        request.setUrl(info.getUri());
        request.setDestPath(PackConfig.DOWNLOAD_DIR + info.getMd5());
        request.setMd5(info.getMd5());
        DownloadManager.getInstance().download(
                PackerManager.getInstance().getContext(), request,
                new OnDownloadPlugListener() {

                    @Override
                    public void onSuccess(String url, String destPath) {
                        listener.onSuccess(url, destPath, info);
                    }

                    @Override
                    public void onFailure(String result) {
                        listener.onFailure(result);
                        sendDownloadFail(result, instance);

                    }

                    @Override
                    public void onProgress(int id, String url, String destPath,
                                           long byteWrited, long totalBytes) {
                        // The base class records percent and byte counts in the shared state
                        // first; the caller's listener is notified after that.
                        super.onProgress(id, url, destPath, byteWrited, totalBytes);
                        listener.onProgress(url, destPath, byteWrited, totalBytes);
                    }
                });
    }

    /**
     * Builds a "FAIL" report tagged with the host app's versionCode. Any exception here is printed
     * and swallowed, so a reporting problem never reaches the download callbacks.
     */
    final void sendDownloadFail(String msg, LoaderInstance instance) {
        try {
            SendDownloadInfoRequest request = new SendDownloadInfoRequest(instance.getHostPackageInfo().versionCode, "FAIL");
            request.setError_code("download_failed");
            request.setError_msg(msg);
            new SendDownloadInfoCmd().sendDownladInfo(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the patch described by the request. It then verifies the patch, checks that the
     * installed APK is the base the patch expects, and merges the two.
     */
    private void downloadDiff(final LoaderInstance instance,
                              final DownloadInfo info,final  OnHotDownloadListener listener,
                              final PatchInstaller patchInstaller, final DownloadRequest request) throws PackStateException {
        DownloadManager.getInstance().download(
                PackerManager.getInstance().getContext(), request,
                new OnDownloadPlugListener() {

                    @Override
                    public void onSuccess(final String url, String destPath) {
                        try {
                            File f = new File(destPath);
                            // The patch is checked against the diff md5 before it is used. A
                            // mismatch or an exception ends the flow without merging.
                            boolean bo = FileVerifier.checkMd5(f, info.getDiff().getMd5());
                            if (!bo) {
                                listener.onFailure("download md5 verify fail");
                                sendDownloadFail("download md5 verify fail", instance);
                                return;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            StringWriter w = new StringWriter();
                            PrintWriter pw = new PrintWriter(w);
                            e.printStackTrace(pw);
                            listener.onFailure(w.toString());
                            return;
                        }
                        MergeInfo merge = new MergeInfo();
                        // The merged output goes to the same path a full download would use and is
                        // verified against the full package md5. The patch itself is verified
                        // against the diff md5.
                        merge.setNewFilePath(PackConfig.DOWNLOAD_DIR + info.getMd5());
                        merge.setNewFileVerifyMd5(info.getMd5());
                        merge.setPatchFileVerifyMd5(info.getDiff().getMd5());
                        // The installed app's APK, found through applicationInfo.sourceDir, is the
                        // old file the patch is applied to.
                        PackageInfo localPackageInfo = getAppPackageInfo(instance.getApplicatoin());
                        if (localPackageInfo != null) {
                            try {
                                String identification = FileVerifier.getFileIdentification(new File(localPackageInfo.applicationInfo.sourceDir));
                                // The comparison ignores case. If the identifications differ, the
                                // patch was not built for this APK, so the listener is told and no
                                // failure report is sent.
                                if (!info.getDiff().getBase_identification().toUpperCase().equals(identification.toUpperCase())) {
                                    listener.onFailure("no diff file match");
                                    return;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                StringWriter w = new StringWriter();
                                PrintWriter pw = new PrintWriter(w);
                                e.printStackTrace(pw);
                                listener.onFailure(w.toString());
                                return;
                            }
                        }
                        merge.setOldFilePath(localPackageInfo.applicationInfo.sourceDir);
                        merge.setPatchFilePath(request.getDestPath());
                        patchInstaller.startPatch(instance, merge,
                                new PatchCallback() {

                                    @Override
                                    public void onSuccess(String destPath) {
                                        listener.onSuccess(url,
                                                destPath, info);
                                    }

                                    @Override
                                    public void onFail(String error) {
                                        // If the merge fails, the code retries with the complete
                                        // package. An exception while starting that retry is
                                        // merged with the merge error into a single failure
                                        // message. The diff failure report is sent either way.
                                        try {
                                            downloadComplete(instance,
                                                    info,listener);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            StringWriter w = new StringWriter();
                                            PrintWriter pw = new PrintWriter(w);
                                            e.printStackTrace(pw);
                                            listener.onFailure("mergefile:"+error+"\n"+"Exception:"+w.toString());
                                        }
                                        sendDiffFail(error, instance, info);
                                    }

                                });
                    }

                    @Override
                    public void onFailure(String result) {
                        listener.onFailure(result);
                        sendDownloadFail(result, instance);
                    }

                    @Override
                    public void onProgress(int id, String url, String destPath,
                                           long byteWrited, long totalBytes) {
                        super.onProgress(id, url, destPath, byteWrited, totalBytes);
                        listener.onProgress(url, destPath, byteWrited, totalBytes);
                    }

                });
    }

    /**
     * Fetches PackageInfo for the context's own package, asking for many detail flags. It returns
     * null if the lookup throws.
     */
    static PackageInfo getAppPackageInfo(Context context) {
        PackageInfo pi;
        try {
            int flag = PackageManager.GET_CONFIGURATIONS | PackageManager.GET_SIGNATURES
                    | PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES
                    | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS
                    | PackageManager.GET_SERVICES | PackageManager.GET_META_DATA
                    | PackageManager.GET_GIDS | PackageManager.GET_SHARED_LIBRARY_FILES;
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), flag);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a "diff_failed" report. The md5 field uses the diff md5 when the diff has one and
     * otherwise falls back to the full package md5.
     */
    final void sendDiffFail(String msg, LoaderInstance instance, DownloadInfo info) {
        try {
            SendDownloadInfoRequest request = new SendDownloadInfoRequest(instance.getHostPackageInfo().versionCode, "FAIL");
            request.setError_code("diff_failed");
            request.setError_msg(msg);
            if (info.getDiff().getMd5() != null)
                request.setMd5(info.getDiff().getMd5());
            else
                request.setMd5(info.getMd5());
            new SendDownloadInfoCmd().sendDownladInfo(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
