/*
 * Starts the program by calling Utils.test() and does nothing else.
 */
package com.zenlavia.hotpacker.pc.tools;

import com.zenlavia.hotpacker.pc.tools.utils.Utils;

public class JavaIn {
    public static void main(String[] args) {
        Utils.test();
    }
}
