/*
 * Runnable that passes the new file's path to the installer's callback as success.
 */
package org.zenlavia.pack;

class SuccessNotifier implements Runnable {
    final PatchInstaller owner;
    SuccessNotifier(PatchInstaller owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.callback.onSuccess(owner.mergeInfo.getNewFilePath());
    }
}
