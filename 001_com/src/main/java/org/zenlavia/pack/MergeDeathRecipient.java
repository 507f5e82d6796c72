/*
 * Handles the merge service's binder dying. It unlinks and clears the messenger, then rebinds the
 * service. Once the retries are used up, it runs the patch in-process and passes the result to the
 * installer.
 */
package org.zenlavia.pack;

import android.os.IBinder;
import android.util.Log;

import com.zenlavia.apkpacker.utils.PatchUtils;

class MergeDeathRecipient implements IBinder.DeathRecipient {
    final PatchInstaller owner;
    /**
     * Rebinds still allowed. The installer holds one instance, so this count spans every death of
     * the service, five rebinds in all.
     */
    int retryCount;

    MergeDeathRecipient(PatchInstaller owner) {
        this.owner= owner;
        retryCount =5;
    }
    @Override
    public void binderDied() {
        if (owner.serviceMessenger.getBinder() == null) {
            owner.callback.onFail("merge servic broken");
            return;
        }
        owner.serviceMessenger.getBinder().unlinkToDeath(owner.deathRecipient, 0);
        owner.serviceMessenger = null;
        // rebind the service a few times, then patch in-process
        if (retryCount >0) {
            owner.bindMergeService();
            Log.e("count:", "count:" + retryCount);
            retryCount--;
        } else {
            int result = PatchUtils.patch(owner.mergeInfo.getOldFilePath(),
                    owner.mergeInfo.getNewFilePath(),owner.mergeInfo.getPatchFilePath());
            owner.handlePatchResult(result);
        }
    }

}
