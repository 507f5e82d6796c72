package org.zenlavia.pack;

public interface PatchCallback {
    void onSuccess(String destPath);

    void onFail(String error);
}
