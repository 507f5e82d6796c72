package com.zenlavia.packer.hook;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.zenlavia.packer.app.PlugInfo;

import java.util.ArrayList;
import java.util.List;

import org.zenlavia.pack.ReceiverInfo;

public class ReceiverRegistry {
	
	ArrayList<ReceiverInfo> receivers = new ArrayList<ReceiverInfo>();
   
	public void registerReceivers(Context childContext,PlugInfo info, long bundleId ) {
		if( info == null )return;
		
		List activityinfos = info.getReceivers();
		for (int i = 0; i < activityinfos.size(); i++) {
			if(((ResolveInfo)activityinfos.get(i)).filter != null){
				ReceiverInfo record = new ReceiverInfo(this);
				record.bundleId = bundleId;
				record.receiver = new PluginReceiverProxy((ResolveInfo) activityinfos.get(i));
				if(((ResolveInfo)activityinfos.get(i)).filter != null){
					record.intentFilter = ((ResolveInfo)activityinfos.get(i)).filter;
				}
	 			childContext.registerReceiver(record.receiver, record.intentFilter);
				synchronized(receivers) {
					receivers.add(record);
				}
			}
		}
    }
}
