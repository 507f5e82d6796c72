package com.zenlavia.packer.app;

/**
 * Outcome of LoaderInstance.update: type is SUCCESS or FAIL, revision the revision installed
 * (0 on failure), info a message for the log.
 */
public interface UpdateCallback {
	int SUCCESS = 0;
	int FAIL = 1;

	void callback(int type, int revision, String info);
}
