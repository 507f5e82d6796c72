/*
 * Reacts to an update callback by setting the install flag in the activity preferences, resetting
 * and purging the activity's loader, and then sending message 0 to the activity handler; type and
 * revision are unused and info is only logged.
 */
package org.zenlavia.pack;

import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.zenlavia.packer.app.LoadAssetsActivity;
import com.zenlavia.packer.app.UpdateCallback;
import com.zenlavia.packer.hook.LoadAssetsRunnable;

public class InstallUpdateCallback implements UpdateCallback {
    final LoadAssetsRunnable holder;

    public InstallUpdateCallback(LoadAssetsRunnable runnable) {
        super();
        holder = runnable;
    }

    @Override
    public void callback(int type, int revision, String info) {
        Log.e("update", info);
        SharedPreferences.Editor editor = LoadAssetsActivity.getPrefs(holder.activity).edit();
        editor.putBoolean("install", true);
        // commit writes synchronously, so the flag is stored before the handler message goes out.
        editor.commit();

        holder.activity.loader.resetCurrent();
        holder.activity.loader.purgeAll();

        Message msg = new Message();
        msg.what = 0;
        LoadAssetsActivity.getHandler(holder.activity).sendMessage(msg);
    }
}
