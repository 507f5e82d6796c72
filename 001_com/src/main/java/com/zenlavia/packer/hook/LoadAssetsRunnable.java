package com.zenlavia.packer.hook;

import com.zenlavia.packer.app.LoadAssetsActivity;

import org.zenlavia.pack.InstallUpdateCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the plugin shipped in the assets as PLUGIN_ASSET to the files dir and installs it.
 */
public class LoadAssetsRunnable implements Runnable {
	public static final String PLUGIN_ASSET = "plugin.apk";
	public final LoadAssetsActivity activity;

	public LoadAssetsRunnable(LoadAssetsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		File file = new File(activity.getFilesDir(), PLUGIN_ASSET);
		try {
			InputStream in = activity.getAssets().open(PLUGIN_ASSET);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.loader.update(file.getAbsolutePath(), true, new InstallUpdateCallback(this));
	}
}
