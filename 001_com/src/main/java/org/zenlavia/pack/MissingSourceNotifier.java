/*
 * Runnable posted to the main thread that tells the given callback that the old file or the patch
 * file does not exist.
 */
package org.zenlavia.pack;

class MissingSourceNotifier implements Runnable {
    final PatchInstaller owner;
    final PatchCallback callback;
    MissingSourceNotifier(PatchInstaller owner, PatchCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
    @Override
    public void run() {
        callback.onFail("local packagesource is null or patch file is null");
    }
}
