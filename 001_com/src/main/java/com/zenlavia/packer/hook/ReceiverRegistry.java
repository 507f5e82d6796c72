package com.zenlavia.packer.hook;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.zenlavia.packer.app.PlugInfo;

import java.util.ArrayList;
import java.util.List;

public class ReceiverRegistry {
	
	ArrayList<org.zenlavia.pack.ReceiverInfo> receivers = new ArrayList<org.zenlavia.pack.ReceiverInfo>();
   
	public void registerReceivers(Context childContext,PlugInfo info, long bundleId ) {
		if( info == null )return;
		
		List activityinfos = info.getReceivers();
		for (int i = 0; i < activityinfos.size(); i++) {
			if(((ResolveInfo)activityinfos.get(i)).filter != null){
				org.zenlavia.pack.ReceiverInfo record = new org.zenlavia.pack.ReceiverInfo(this);
				record.lastTime = bundleId;
				record.serviceInfo = new PluginReceiverProxy((ResolveInfo) activityinfos.get(i));
				if(((ResolveInfo)activityinfos.get(i)).filter != null){
					record.intentFilter = ((ResolveInfo)activityinfos.get(i)).filter;
				}
	 			childContext.registerReceiver(record.serviceInfo, record.intentFilter);
				synchronized(receivers) {
					receivers.add(record);
				}
			}
		}
    }
}
