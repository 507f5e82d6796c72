/*
 * Application entry that hands control to the plugin loader. attachBaseContext gets the
 * LoaderInstance from PluginLoader, logs its revisions and its default and current versions, and
 * in a plugin process lets it attach its own base context. onCreate depends on that order, since
 * parent is set only in attachBaseContext. When there is no loader, or the loader's
 * loadPluginApplication returns true, super.onCreate is skipped.
 */
package com.zenlavia.packer.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class CudyApplication extends Application {
	LoaderInstance  parent=null;
	@Override
	public void onCreate() {
		if(parent==null)return;
		try {
			if(parent!=null&&parent.isPlugProcess()){
				if(parent.loadPluginApplication(this))return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onCreate();
		
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		parent=PluginLoader.getInstance().OnInit(this);
		if(parent==null)return;
		// The log tag marks whether this process runs as plugin or host.
		String tag=parent.isPlug()?"插件":"宿主";
		List<Integer> revisions=parent.getRevisions();
		for (int i = 0; i < revisions.size(); i++) {
			Log.e("plug",tag+":"+revisions.get(i));
		}
		Log.e(tag, " default:"+parent.getDefault());
		Log.e(tag, " current:"+parent.getCurrent());
		try {
			if(parent!=null&&parent.isPlugProcess()){
				if(parent.plugAttachBaseContext(this,base))return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
