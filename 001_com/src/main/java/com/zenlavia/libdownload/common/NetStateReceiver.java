package com.zenlavia.libdownload.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.zenlavia.pack.DownloadDispatcher;

/**
 * On each connectivity change, starts the downloads that were waiting for a usable network.
 */
public class NetStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadDispatcher.getInstance().onNetworkChanged();
    }
}
