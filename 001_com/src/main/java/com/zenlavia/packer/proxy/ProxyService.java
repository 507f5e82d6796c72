/*
 * Declares service lifecycle callbacks an implementation must supply: onCreate receives the
 * hosting Service, the other methods match its start, bind, unbind, rebind, task-removed and
 * destroy callbacks, and onStop takes an Intent.
 */
package com.zenlavia.packer.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public interface ProxyService {
    public void onCreate(Service c);
    public int onStartCommand(Intent intent, int flags, int startId);
    public void onStart(Intent intent, int startId);
    public IBinder onBind(Intent intent);
    public boolean onUnbind(Intent intent);
    public void onRebind(Intent intent);
    public boolean onStop(Intent name);
    public void onDestroy();
    public void onTaskRemoved(Intent rootIntent);
}
