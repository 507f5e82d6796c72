/*
 * Mutable record that binds a plugin receiver proxy and its intent filter to a bundle id for its
 * ReceiverRegistry owner; the receiver and filter stay null until assigned.
 */
package org.zenlavia.pack;

import android.content.IntentFilter;

import com.zenlavia.packer.hook.PluginReceiverProxy;
import com.zenlavia.packer.hook.ReceiverRegistry;

public class ReceiverInfo {

    final ReceiverRegistry owner;

    public long bundleId;

    public PluginReceiverProxy receiver;
    public IntentFilter intentFilter;

    public ReceiverInfo(ReceiverRegistry owner) {
        this.owner = owner;
        // Starts at -1, before any bundle is set.
        this.bundleId = -1;
        this.receiver = null;
        this.intentFilter = null;
    }
}
