package com.zenlavia.packersdk.data;

/**
 * The plugin that the version check names: the whole file, and a diff against the installed
 * apk when the server has one.
 */
public class DownloadInfo {
    private String version;
    private String package_name;
    private String md5;
    private String uri;
    private Diff diff;

    public String getVersion() {
        return version;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getMd5() {
        return md5;
    }

    public String getUri() {
        return uri;
    }

    public Diff getDiff() {
        return diff;
    }

    public static class Diff {
        private String md5;
        private String uri;
        private String base_identification;

        public String getMd5() {
            return md5;
        }

        public String getUri() {
            return uri;
        }

        public String getBase_identification() {
            return base_identification;
        }
    }
}
