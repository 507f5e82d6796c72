package com.zenlavia.packersdk.app;

import android.app.Application;
import android.content.Context;

import com.zenlavia.packer.app.LoaderInstance;
import com.zenlavia.packer.app.PluginLoader;
import com.zenlavia.packersdk.PackerManager;

/**
 * Exposes the loader steps as protected helpers rather than lifecycle overrides.
 * TxAttachBaseContext creates and purges the loader and, in a plugin process, lets it attach the
 * base context. TxOnCreate either loads the plugin application or initialises the packer manager
 * with the given key. Each helper returns true when the loader took over. TxAttachBaseContext must
 * run first, because it sets the loader field that TxOnCreate reads.
 */
public class TxApplication extends Application {
	LoaderInstance loader = null;


	protected boolean TxOnCreate(Context base,String zenlavia_publickey) {
		try {
			if (loader != null && loader.isPlugProcess()) {
				if (loader.loadPluginApplication(base)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no loader exists, this is not a plugin process or loading the plugin
		// returned false or threw; init gets this application, not the base argument.
		PackerManager.getInstance().init(this, zenlavia_publickey);
		return false;
	}

	protected boolean TxAttachBaseContext(Context base) {
		try {
			loader = PluginLoader.getInstance().OnInit(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (loader != null) loader.purgeAll();
		try {
			if (loader != null && loader.isPlugProcess()) {
				if (loader.plugAttachBaseContext(this, base)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
