package org.zenlavia.pack;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes the merge service's reply, whose arg1 is the patch result, to PatchInstaller.
 */
class PatchReplyHandler extends Handler {
    final PatchInstaller owner;

    PatchReplyHandler(PatchInstaller owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.handlePatchResult(msg.arg1);
    }
}
