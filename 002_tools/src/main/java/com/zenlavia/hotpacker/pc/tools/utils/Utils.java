package com.zenlavia.hotpacker.pc.tools.utils;

import com.zenlavia.hotpacker.pc.tools.HotpackerTool;
import com.zenlavia.hotpacker.pc.tools.MainDemo;

import java.io.File;
import java.io.IOException;

public class Utils {
    /**
     * Loads the user's packing config from the working folder and prints it.
     */
    public static void test() {
        String path = MainDemo.getPath() + File.separator + HotpackerTool.USER_PACK_CONFIG_NAME;
        try {
            System.out.println(HotpackerTool.load(path));
        } catch (IOException e) {
            System.out.println("can't read " + path + ": " + e);
        }
    }
}
