/*
 * Launch screen that starts the plugin's main activity, preparing assets first when needed. If
 * prefs records an install or the loader reports a plugin, it launches right away. Otherwise it
 * shows a progress dialog and runs LoadAssetsRunnable on a new thread. That runnable works with
 * the activity through the static accessors for prefs, handler, dialog and launchPlugin.
 */
package com.zenlavia.packer.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;

import com.zenlavia.packer.hook.LoadAssetsRunnable;
import com.zenlavia.packer.hook.LoadingHandler;

public class LoadAssetsActivity extends Activity {
    public LoaderInstance loader=null;
    private SharedPreferences prefs;  
    private ProgressDialog progressDialog;
    private Handler mHandler=new LoadingHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loader=PluginLoader.getInstance().OnInit(getApplication());
		// Without a loader the activity stays open and shows nothing.
		if(loader==null)return;
		prefs=getSharedPreferences("install", MODE_PRIVATE);
        // The install flag defaults to false, so a first run takes the loading branch.
        boolean installed=prefs.getBoolean("install", false);
		if(installed||loader.isPlug()){
			launchPlugin();
		}else{
		    progressDialog = ProgressDialog.show(this, "加載中...", "正在加载资源... 请稍后！");
		    new Thread(new LoadAssetsRunnable(this)).start();    
		}
	}
    /**
     * Attaches the plugin's base context before loading its application, the same order
     * CudyApplication uses; errors in either step are only printed.
     */
    private void launchPlugin(){
    	try {
			if(loader!=null&&loader.isPlugProcess()){
				loader.plugAttachBaseContext(getApplication(),getApplication().getBaseContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(loader!=null&&loader.isPlugProcess()){
				loader.loadPluginApplication(getApplication());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        // loader is used here without a null check, so launchPlugin must run only after onCreate
        // has found a loader.
        PlugInfo launch= loader.getPlugInfo();
        ResolveInfo info=launch.getMainActivity();
        // When no main activity is resolved, this activity stays open instead of finishing.
        if(info!=null){
        	Intent intent=new Intent();
        	intent.setClassName(this, info.activityInfo.name);
        	startActivity(intent);
        	finish();
        }
    }

    /**
     * These static accessors let the loading classes reach private state of the activity.
     */
    public static SharedPreferences getPrefs(LoadAssetsActivity activity) {
        return activity.prefs;
    }

    public static Handler getHandler(LoadAssetsActivity activity) {
        return activity.mHandler;
    }

    public static void callLaunchPlugin(LoadAssetsActivity activity) {
        activity.launchPlugin();
    }

    public static ProgressDialog getProgressDialog(LoadAssetsActivity activity) {
        return activity.progressDialog;
    }
}
