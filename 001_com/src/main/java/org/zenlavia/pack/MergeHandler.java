package org.zenlavia.pack;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.zenlavia.libmerge.common.MergeServeice;

/**
 * The merge service's side: message 1 carries OldApkPath, NewApkPath and PatchApkPath; the
 * result of the merge goes back to replyTo as arg1 of a message 1.
 */
public class MergeHandler extends Handler {
    public static final int MSG_MERGE = 1;
    private final MergeServeice service;

    public MergeHandler(MergeServeice service, Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_MERGE) {
            super.handleMessage(msg);
            return;
        }
        Bundle data = msg.getData();
        int result = MergeServeice.callMergeFiles(service, data.getString("OldApkPath"),
                data.getString("NewApkPath"), data.getString("PatchApkPath"));
        if (msg.replyTo == null) {
            return;
        }
        try {
            msg.replyTo.send(Message.obtain(null, MSG_MERGE, result, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
