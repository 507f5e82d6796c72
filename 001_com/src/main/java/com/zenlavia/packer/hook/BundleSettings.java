package com.zenlavia.packer.hook;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavia.packer.app.PluginLoader;

/**
 * The settings of the external framework, kept in the BUNDLE_SHARED_PREFS preferences.
 */
public class BundleSettings {
	private final SharedPreferences prefs;

	public BundleSettings(PluginLoader loader, Context context) {
		prefs = context.getSharedPreferences(PluginLoader.BUNDLE_SHARED_PREFS, Context.MODE_PRIVATE);
	}

	public String getFrameworkVersion() {
		return prefs.getString("framework_version", null);
	}

	public void setFrameworkVersion(String value) {
		prefs.edit().putString("framework_version", value).commit();
	}

	public String getMinSoVersion() {
		return prefs.getString("minSOVersion", null);
	}

	public void setMinSoVersion(String value) {
		prefs.edit().putString("minSOVersion", value).commit();
	}

	public String getFrameworkPath() {
		return prefs.getString("framework_path", null);
	}

	public void setFrameworkPath(String value) {
		prefs.edit().putString("framework_path", value).commit();
	}

	public String getFrameworkLocalName() {
		return prefs.getString("framework_local_name", null);
	}

	public void setFrameworkLocalName(String value) {
		prefs.edit().putString("framework_local_name", value).commit();
	}

	public String getClassName() {
		return prefs.getString("classname", null);
	}

	public void setClassName(String value) {
		prefs.edit().putString("classname", value).commit();
	}
}
