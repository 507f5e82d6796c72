/*
 * Connection callback for the merge service. On connect it wraps the binder in a Messenger and
 * links the installer's death recipient. It then sends one MSG_MERGE message carrying the old, new
 * and patch paths. If linking fails, the patch runs in-process instead.
 */
package org.zenlavia.pack;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zenlavia.apkpacker.utils.PatchUtils;

class MergeServiceConnection implements ServiceConnection {
    final PatchInstaller owner;

    MergeServiceConnection(PatchInstaller owner) {
        this.owner = owner;
    }
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        owner.serviceMessenger = new Messenger(iBinder);
        try {
            owner.serviceMessenger.getBinder().linkToDeath(owner.deathRecipient, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            // the service is already dead and nothing would answer: patch in-process instead
            owner.handlePatchResult(PatchUtils.patch(owner.mergeInfo.getOldFilePath(),
                    owner.mergeInfo.getNewFilePath(), owner.mergeInfo.getPatchFilePath()));
            return;
        }
        Message msg = Message.obtain(null, MergeHandler.MSG_MERGE);
        Bundle bundle = new Bundle();
        bundle.putString("OldApkPath", owner.mergeInfo.getOldFilePath());
        bundle.putString("NewApkPath", owner.mergeInfo.getNewFilePath());
        bundle.putString("PatchApkPath", owner.mergeInfo.getPatchFilePath());
        msg.setData(bundle);
        // replyTo gives the receiving side a messenger to answer on, which leads to the
        // installer's PatchReplyHandler.
        msg.replyTo = owner.replyMessenger;
        try {
            owner.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; loss of the service is handled through the linked death recipient.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
