package org.zenlavia.pack;

/**
 * SDK-wide settings, filled by PackerManager.init.
 */
public class PackConfig {
    public static String PUBLIC_KEY = null;
    public static boolean DEBUG = false;
    /**
     * Where plugin files are downloaded to; ends with a separator.
     */
    public static String DOWNLOAD_DIR = null;
    /**
     * Scheme, host and port that replace those of every server url, e.g. http://127.0.0.1:18080.
     * Read from the system property packer.server; null keeps the urls as they are.
     */
    public static String SERVER = System.getProperty("packer.server");
}
