package com.zenlavia.packer.app;

public class BundleException extends Exception {
	public BundleException(String message) {
		super(message);
	}

	public BundleException(String message, Throwable cause) {
		super(message, cause);
	}
}
