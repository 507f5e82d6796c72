/*
 * Handler that, on any message, calls onDestroy on the service held by the ServiceHolder and then
 * removes that bundle's service from the ServiceBridge.
 */
package org.zenlavia.pack;

import android.os.Handler;
import android.os.Message;

import com.zenlavia.packer.hook.ServiceBridge;

public class ServiceDestroyHandler extends Handler {

    final ServiceBridge owner;

    final ServiceHolder connection;

    final String bundleName;

    public ServiceDestroyHandler(ServiceBridge owner, final ServiceHolder connection, String bundleName) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so messages
        // are handled on that thread.
        super();
        this.owner = owner;
        this.connection = connection;
        this.bundleName = bundleName;
    }

    @Override
    public void handleMessage(Message msg) {
        connection.getService().onDestroy();
        owner.removeService(this.bundleName);
        super.handleMessage(msg);
    }
}
