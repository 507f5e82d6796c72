/*
 * Manifest-level Service that forwards its lifecycle and binding calls to the ProxyService from
 * the plugin frame. The proxy is fetched lazily and cached, the same way as in PProxyProvider.
 * onCreate initialises PluginLoader with the application before first asking for the proxy. Proxy
 * errors are printed, and the base behavior or default results follow.
 */
package com.zenlavia.packer.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenlavia.packer.proxy.ProxyService;

public class PProxyService  extends Service {
	private ProxyService proxy=null;
	

	private static final String TAG="ZenlaviaService";
	public ProxyService getProxy(){
		if(proxy == null)
			proxy=PluginLoader.getInstance().getFrame().getServiceManager();
		return proxy;
	}
	
	@Override
	public void onDestroy() {
		try {
			if(getProxy()!=null)getProxy().onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// super.onDestroy runs after the proxy, even when the proxy threw.
		super.onDestroy();
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	@Override
	public boolean onUnbind(Intent intent) {
		try {
			if(getProxy()!=null)getProxy().onUnbind(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true whatever the proxy does, so the system calls onRebind when clients bind
		// again.
		return true;
	}
	@Override
	public IBinder onBind(Intent intent) {
		try{  
				if(getProxy()!=null)
					return getProxy().onBind(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onCreate() {
		PluginLoader.getInstance().OnInit(this.getApplication());
		try {
			if(getProxy()!=null)getProxy().onCreate(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		try {
			if(getProxy()!=null)getProxy().onStart(intent,startId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart(intent, startId);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if(getProxy()!=null)getProxy().onStartCommand(intent, flags, startId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The proxy's return value is ignored; START_NOT_STICKY keeps the system from recreating
		// the service after it is killed.
		return START_NOT_STICKY;
	}
}
