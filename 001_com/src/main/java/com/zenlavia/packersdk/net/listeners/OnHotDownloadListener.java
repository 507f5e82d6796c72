package com.zenlavia.packersdk.net.listeners;

import com.zenlavia.packersdk.data.DownloadInfo;

public interface OnHotDownloadListener {
	void onProgress(String url, String fileName, long completed, long total);
	void onSuccess(String url, String localPath, DownloadInfo downloadInfo);
	void onFailure(String errorMsg);
}
