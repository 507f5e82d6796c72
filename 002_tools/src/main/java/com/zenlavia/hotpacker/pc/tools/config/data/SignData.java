package com.zenlavia.hotpacker.pc.tools.config.data;

/**
 * The keystore the packed apks are signed with. Its password also opens the key.
 */
public class SignData {
	String storeFile;
	String keyPassword;
	String keyAlias;
	public String getStoreFile() {
		return storeFile;
	}
	public String getKeyPassword() {
		return keyPassword;
	}
	public String getKeyAlias() {
		return keyAlias;
	}
}
