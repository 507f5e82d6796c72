package com.zenlavia.packer.hook;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavia.packer.app.LoadAssetsActivity;

/**
 * Message 0, sent when the plugin is installed, closes the progress dialog and launches it.
 */
public class LoadingHandler extends Handler {
	private final LoadAssetsActivity activity;

	public LoadingHandler(LoadAssetsActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0) {
			return;
		}
		ProgressDialog dialog = LoadAssetsActivity.getProgressDialog(activity);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		LoadAssetsActivity.callLaunchPlugin(activity);
	}
}
