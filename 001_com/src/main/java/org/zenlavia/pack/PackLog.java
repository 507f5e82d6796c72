package org.zenlavia.pack;

import android.util.Log;

public class PackLog {
    private static final String TAG = "zenlavia_pack";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Written only when PackConfig.DEBUG is set.
     */
    public static void debug(String msg) {
        if (PackConfig.DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
