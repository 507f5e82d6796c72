package com.zenlavia.packersdk.data;

public class DownloadConfig {
    private String policy_download;

    public String getPolicy_download() {
        return policy_download;
    }
}
