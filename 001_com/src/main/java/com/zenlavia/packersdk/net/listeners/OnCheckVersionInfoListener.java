/*
 * Callback contract for a version check: success gets the download info plus one of the policy
 * strings below, and failure gets an error code and message.
 */
package com.zenlavia.packersdk.net.listeners;

import com.zenlavia.packersdk.data.DownloadInfo;

public interface OnCheckVersionInfoListener {
	int DOWNLOADINFOISNULL=0;
	int GETDOWNLOADINFOFAIL=1;
	int UNKNOWERROR=2;
	public static final String POLICY_ALL="all";
	public static final String POLICY_WIFI="wifi";
	public static final String POLICY_DIFF_WIFI="wifi-diff";
	void onSuccess(DownloadInfo mDownloadInfo,String downloadPolicy);
	void onFailure(int errorCode,String errorString);
}
