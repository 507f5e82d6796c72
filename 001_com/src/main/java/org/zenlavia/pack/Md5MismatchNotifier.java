/*
 * Runnable posted to the main thread that reports a patch-file MD5 mismatch to the callback it was
 * given.
 */
package org.zenlavia.pack;

class Md5MismatchNotifier implements Runnable {
    final PatchInstaller owner;
    final PatchCallback callback;
    Md5MismatchNotifier(PatchInstaller owner, PatchCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
    @Override
    public void run() {
        callback.onFail("can ont vpatch file md5");

    }
}
