package com.zenlavia.packer.hook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class PluginReceiverProxy extends BroadcastReceiver {
	
	public final static String TAG = "BroadcastReceiver";
	
	private ResolveInfo resolveInfo=null;
	private BroadcastReceiver receiver =null;
	public PluginReceiverProxy(ResolveInfo resolveInfo) {
		super();
		this.resolveInfo = resolveInfo;
	}

	@Override
	public void onReceive(Context hostContext, Intent data) {
		if(receiver==null){
			
			Class<?> receiverClz = null;
			try {
				receiverClz = hostContext.getClassLoader().loadClass(resolveInfo.activityInfo.name);
				receiver = (BroadcastReceiver) receiverClz.newInstance();
				data.setExtrasClassLoader(receiver.getClass().getClassLoader());
				receiver.onReceive(hostContext, data);
			} catch (ClassNotFoundException e) {
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
		} else {
			data.setExtrasClassLoader(receiver.getClass().getClassLoader());
			receiver.onReceive(hostContext, data);
		}
	}

}
