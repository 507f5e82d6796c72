/*
 * Callback that reports progress as total and completed counts for a url and local path, then
 * success or failure.
 */
package com.zenlavia.packersdk.net.listeners;

public interface OnUpdataListener{
	void onSuccess(String url,String localPath);
	void onFailure(int errroCode,String errorString);
	void onProgress(String url, String localPath, long total, long completed);
}
