/*
 * Bookkeeping for one service of a ServiceBridge: bundle id, service name, connection count, and
 * the service itself, held only through a SoftReference.
 */
package org.zenlavia.pack;

import android.app.Service;

import com.zenlavia.packer.hook.ServiceBridge;

import java.lang.ref.SoftReference;

public class ServiceHolder {
    public String bundleId;
    public String serviceName;
    private SoftReference<Service> serviceRef;
    public int connectionCount;
    final ServiceBridge owner;
    public ServiceHolder(ServiceBridge serviceBridge) {
        owner = serviceBridge;
        this.bundleId = null;
        this.serviceName = null;
        // A reference to null, rather than a null field, lets getService call get without a check.
        serviceRef = new SoftReference<Service>(null);
        connectionCount = 0;
    }

    public Service getService() {
        // May return null once the garbage collector has cleared the reference, even after
        // setService.
        return serviceRef.get();
    }

    public void setService(Service service) {
        serviceRef = new SoftReference<Service>(service);
    }

    @Override
    public String toString() {
        return String.format("bundleid:%s servicename:%s connectionNum:%d service%s",
                bundleId, serviceName, connectionCount, getService());
    }
}
