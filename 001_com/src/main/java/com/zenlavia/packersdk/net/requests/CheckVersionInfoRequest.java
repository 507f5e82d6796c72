/*
 * Holds the version check parameters as plain fields with getters and setters over the shared
 * request base: the installed apk md5, the install and plugin version numbers, and the need_info
 * flag.
 */
package com.zenlavia.packersdk.net.requests;

import com.zenlavia.packersdk.net.HotPackerRequestBase;

import org.zenlavia.pack.PackLoadException;
import org.zenlavia.pack.PackStateException;

public class CheckVersionInfoRequest extends HotPackerRequestBase{
	private String install_apk_md5;
	private int install_version;
	private int plug_version;
	private boolean need_info;
	/**
	 * The body is empty yet both pack exceptions are declared, so every caller that creates a
	 * request must catch or rethrow them.
	 */
	public CheckVersionInfoRequest() throws PackLoadException, PackStateException {
	}
	public String getInstall_apk_md5() {
		return install_apk_md5;
	}
	public void setInstall_apk_md5(String install_apk_md5) {
		this.install_apk_md5 = install_apk_md5;
	}
	
	public int getInstall_version() {
		return install_version;
	}
	public void setInstall_version(int install_version) {
		this.install_version = install_version;
	}
	public int getPlug_version() {
		return plug_version;
	}
	public void setPlug_version(int plug_version) {
		this.plug_version = plug_version;
	}
	public boolean isNeed_info() {
		return need_info;
	}
	public void setNeed_info(boolean need_info) {
		this.need_info = need_info;
	}
	
	
}
