package com.zenlavia.hotpacker.pc.tools;

/**
 * Where the tool runs from: the folder holding the user's packing config.
 */
public class MainDemo {
    public static String getPath() {
        return System.getProperty("user.dir");
    }
}
