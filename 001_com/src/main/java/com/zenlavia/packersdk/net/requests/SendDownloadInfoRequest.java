package com.zenlavia.packersdk.net.requests;

import com.zenlavia.packersdk.net.HotPackerRequestBase;

import org.zenlavia.pack.PackLoadException;
import org.zenlavia.pack.PackStateException;

/**
 * The download report: the host version, the outcome and, on failure, the error and the md5 of
 * the file that failed.
 */
public class SendDownloadInfoRequest extends HotPackerRequestBase {
	private int install_version;
	private String status;
	private String error_code;
	private String error_msg;
	private String md5;
	private long file_size;

	public SendDownloadInfoRequest(int install_version, String status) throws PackLoadException, PackStateException {
		this.install_version = install_version;
		this.status = status;
	}
	public int getInstall_version() {
		return install_version;
	}
	public String getStatus() {
		return status;
	}
	public String getError_code() {
		return error_code;
	}
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	public String getError_msg() {
		return error_msg;
	}
	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public long getFile_size() {
		return file_size;
	}
}
