package org.zenlavia.pack;

import android.content.IntentFilter;

import com.zenlavia.packer.hook.PluginReceiverProxy;
import com.zenlavia.packer.hook.ReceiverRegistry;

public class ReceiverInfo {

    final ReceiverRegistry owner;

    public long lastTime;

    public PluginReceiverProxy serviceInfo;
    public IntentFilter intentFilter;

    public ReceiverInfo(ReceiverRegistry owner) {
        this.owner = owner;
        // Starts at -1, before any time is set.
        this.lastTime = -1;
        this.serviceInfo = null;
        this.intentFilter = null;
    }
}
