package com.zenlavia.packer.hook;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.zenlavia.packer.proxy.ProxyService;

import org.zenlavia.pack.ServiceDestroyHandler;
import org.zenlavia.pack.ServiceHolder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs plugin services inside PProxyService. An intent names its plugin service by class in the
 * extra EXTRA_SERVICE; each service is created once, on first start or bind, and destroyed by
 * onStop or when its last client unbinds.
 */
public class ServiceBridge implements ProxyService {
	public static final String EXTRA_SERVICE = "_SERVICE_";

	private final Map<String, ServiceHolder> services = new HashMap<String, ServiceHolder>();
	private Service host;

	@Override
	public void onCreate(Service c) {
		host = c;
	}

	private ServiceHolder findOrCreate(Intent intent) throws Exception {
		String name = intent == null ? null : intent.getStringExtra(EXTRA_SERVICE);
		if (name == null) {
			return null;
		}
		synchronized (services) {
			ServiceHolder holder = services.get(name);
			if (holder == null) {
				Service service = (Service) host.getClassLoader().loadClass(name).newInstance();
				Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
				attach.setAccessible(true);
				attach.invoke(service, host);
				FieldWriter.write(service, Service.class, "mApplication", host.getApplication());
				holder = new ServiceHolder(this);
				holder.bundleId = host.getPackageName();
				holder.serviceName = name;
				holder.setService(service);
				services.put(name, holder);
				service.onCreate();
			}
			return holder;
		}
	}

	private ServiceHolder find(Intent intent) {
		String name = intent == null ? null : intent.getStringExtra(EXTRA_SERVICE);
		synchronized (services) {
			return name == null ? null : services.get(name);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			ServiceHolder holder = findOrCreate(intent);
			if (holder != null) {
				return holder.getService().onStartCommand(intent, flags, startId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		ServiceHolder holder = find(intent);
		if (holder != null) {
			holder.getService().onStart(intent, startId);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		try {
			ServiceHolder holder = findOrCreate(intent);
			if (holder != null) {
				holder.connectionCount++;
				return holder.getService().onBind(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		ServiceHolder holder = find(intent);
		if (holder == null) {
			return false;
		}
		boolean result = holder.getService().onUnbind(intent);
		if (--holder.connectionCount <= 0) {
			destroy(holder);
		}
		return result;
	}

	@Override
	public void onRebind(Intent intent) {
		ServiceHolder holder = find(intent);
		if (holder != null) {
			holder.getService().onRebind(intent);
		}
	}

	@Override
	public boolean onStop(Intent name) {
		ServiceHolder holder = find(name);
		if (holder == null) {
			return false;
		}
		destroy(holder);
		return true;
	}

	private void destroy(ServiceHolder holder) {
		new ServiceDestroyHandler(this, holder, holder.serviceName).sendMessage(Message.obtain());
	}

	@Override
	public void onDestroy() {
		ServiceHolder[] all;
		synchronized (services) {
			all = services.values().toArray(new ServiceHolder[0]);
			services.clear();
		}
		for (ServiceHolder holder : all) {
			if (holder.getService() != null) {
				holder.getService().onDestroy();
			}
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		ServiceHolder holder = find(rootIntent);
		if (holder != null) {
			holder.getService().onTaskRemoved(rootIntent);
		}
	}

	public void removeService(String name) {
		synchronized (services) {
			services.remove(name);
		}
	}
}
