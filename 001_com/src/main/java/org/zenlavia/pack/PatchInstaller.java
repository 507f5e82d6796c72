/*
 * Applies a binary patch to an old file to produce a new one, and reports the outcome on the main
 * thread. startPatch checks that both inputs exist and that the patch matches its MD5, then binds
 * the merge service. The service connection, the death recipient and the in-process fallbacks all
 * end in handlePatchResult, which checks the new file's MD5. The helper classes share state
 * through package-visible fields, so callback and mergeInfo must be set before binding.
 */
package org.zenlavia.pack;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import com.zenlavia.apkpacker.utils.PatchUtils;
import com.zenlavia.libmerge.common.MergeServeice;
import com.zenlavia.libmerge.data.MergeInfo;
import com.zenlavia.packer.app.LoaderInstance;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;

public class PatchInstaller {

    /**
     * False when the native patch library failed to load; the static block swallows the error, so
     * the class still loads.
     */
    public static boolean nativeLoaded = true;

    static {
        try {
            System.loadLibrary("ZenlaViaPatchLibrary");
        }catch (Throwable e) {
            nativeLoaded = false;
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so every posted notifier calls back on the main thread.
     */
    private Handler mHandler = null;
    Context context;
    /**
     * Sent as replyTo with the merge message.
     */
    Messenger replyMessenger = new Messenger(new PatchReplyHandler(this));
    ServiceConnection serviceConnection = new MergeServiceConnection(this);
    IBinder.DeathRecipient deathRecipient = new MergeDeathRecipient(this);
    /**
     * Set when the service connects and cleared by the death recipient.
     */
    Messenger serviceMessenger;
    PatchCallback callback;
    MergeInfo mergeInfo;

    public PatchInstaller(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        this.context = context;
    }


    public void startPatch(LoaderInstance loaderInstance, MergeInfo mergeInfo, PatchCallback callback){
        try {
            File localFile = new File(mergeInfo.getOldFilePath());
            File patchFile = new File(mergeInfo.getPatchFilePath());
            // These early failures use the callback argument directly, because this.callback is
            // not set yet.
            if (!localFile.exists() || !patchFile.exists()) {
                Log.d("zenlavia_error", "local packagesource is null or patch file is null");
                mHandler.post(new MissingSourceNotifier(this,callback));
                return;
            }
            if (!FileVerifier.verifyMd5(patchFile,mergeInfo.getPatchFileVerifyMd5())){
                mHandler.post(new Md5MismatchNotifier(this,callback));
                return;
            }
            // Stored before binding because the connection, the death recipient and the notifiers
            // all read these fields.
            this.callback = callback;
            this.mergeInfo = mergeInfo;
            bindMergeService();
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            callback.onFail(sw.toString());
        }
    }

    final void bindMergeService() {
        Log.e("startservice","startservice");
        Intent intent = new Intent(context, MergeServeice.class);
        // When bindService returns false, the patch runs synchronously on the current thread.
        boolean superALive =context.bindService(intent,serviceConnection, android.content.Context.BIND_AUTO_CREATE);
        // fall back to patching in-process when the merge service cannot be bound
        if (!superALive) {
           int result = PatchUtils.patch(mergeInfo.getOldFilePath(),
                    mergeInfo.getNewFilePath(), mergeInfo.getPatchFilePath());
            handlePatchResult(result);
        }
    }

     final void handlePatchResult(int result){
        // A result of 0 is treated as success, but the new file must still match its expected MD5
        // before success is posted.
        if (result == 0) {
            try {
                File newApkFile = new File(mergeInfo.getNewFilePath());
                if (FileVerifier.verifyMd5(newApkFile,
                        mergeInfo.getNewFileVerifyMd5())) {
                    mHandler.post(new SuccessNotifier(this));
                } else {
                    mHandler.post(new PatchFailNotifier(PatchInstaller.this));
                }

            } catch (IOException e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                callback.onFail(sw.toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                callback.onFail(sw.toString());
            }
        } else {
            mHandler.post(new PatchFailNotifier(PatchInstaller.this));
        }
    }

}
