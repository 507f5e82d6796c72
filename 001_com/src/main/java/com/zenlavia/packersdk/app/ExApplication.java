/*
 * Application subclass that hands startup to a plugin loader when one claims the process.
 * attachBaseContext obtains the loader, purges it and, in a plugin process, lets it attach the
 * base context. onCreate then either lets the loader start the plugin application and returns
 * early, or runs normal startup: it reads a public key from manifest meta-data and, if one is
 * found, initialises the packer manager and starts an update whose results are logged. onCreate
 * relies on the loader field that attachBaseContext sets, since Android calls attachBaseContext
 * first.
 */
package com.zenlavia.packersdk.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zenlavia.packer.app.LoaderInstance;
import com.zenlavia.packer.app.PluginLoader;
import com.zenlavia.packersdk.PackerManager;
import com.zenlavia.packersdk.net.listeners.OnUpdataListener;

import org.zenlavia.pack.PackLoadException;
import org.zenlavia.pack.PackUtils;

/**
 * 通用application
 */
public class ExApplication extends Application {
	/**
	 * Stays null if OnInit throws; every use below checks for null, so the class then behaves as a
	 * plain Application.
	 */
	LoaderInstance loader = null;
	private String zenlavia_publickey;

	@Override
	public void onCreate() {
		try {
			if (loader != null && loader.isPlugProcess()) {
				if (loader.loadPluginApplication(this)) {
					// Returning here skips super.onCreate(), the key lookup and the update,
					// leaving startup of this process to the plugin application.
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate();
		try {
			zenlavia_publickey = PackUtils.getMetaDataValue(this, "zenlavia_publickey");
		} catch (PackLoadException e) {
			e.printStackTrace();
		}
		// Stays null if the lookup threw or returned null, and then neither init nor the update
		// runs.
		if (zenlavia_publickey != null) {
			PackerManager.getInstance().init(this, zenlavia_publickey);
			// updata is called only after init has received the key; progress reports are ignored,
			// and failures and successes are only logged.
			PackerManager.getInstance().updata(new OnUpdataListener() {
				@Override
				public void onProgress(String version, String name,
						long speed, long now) {

				}

				@Override
				public void onFailure(int error, String msg) {
					Log.e("", error+" : "+msg);
				}

				@Override
				public void onSuccess(String version, String plug_name) {
					Log.e("", version+" : "+plug_name);
				}
			});
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		try {
			loader = PluginLoader.getInstance().OnInit(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// purgeAll runs whenever a loader was obtained, before the plugin-process check.
		if (loader != null) loader.purgeAll();
		try {
			if (loader != null && loader.isPlugProcess()) {
				if (loader.plugAttachBaseContext(this, base)) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
