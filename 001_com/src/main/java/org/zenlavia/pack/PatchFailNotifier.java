/*
 * Runnable that reports "patch fail" through the installer's current callback.
 */
package org.zenlavia.pack;

class PatchFailNotifier implements Runnable{
    final PatchInstaller owner;
    PatchFailNotifier(PatchInstaller owner){
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.callback.onFail("patch fail");
    }
}
