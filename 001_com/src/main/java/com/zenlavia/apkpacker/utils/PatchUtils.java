/*
 * Loads the native patch library when the class is first used and exposes its patch call; loaded
 * becomes false if loading throws.
 */
package com.zenlavia.apkpacker.utils;

public class PatchUtils {
    public static boolean loaded = true;

    static {
        try {
            System.loadLibrary("ZenlaViaPatchLibrary");
        } catch (Throwable e) {
            loaded = false;
            e.printStackTrace();
        }
    }

    // 注意这里的方法会与c代码里生成的数据结构相对应，不要去改方法名及位置
    public native static int patch(String oldfile, String newfile, String patch);
}
