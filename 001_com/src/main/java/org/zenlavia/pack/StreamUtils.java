/*
 * Reads a stream fully as UTF-8 text, and passes string encryption through to PackerHelper.
 */
package org.zenlavia.pack;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class StreamUtils {

    public static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new NullPointerException("inputstream is null");
        }
        Scanner s = new Scanner(inputStream, "UTF-8");
        StringBuffer buffer = new StringBuffer();

        while (s.hasNextLine()) {
            // Line breaks are dropped: lines a and b come back as ab.
            buffer.append(s.nextLine());
        }
        // Closes the caller's stream; the Scanner wrapping it is left unclosed.
        inputStream.close();
        return buffer.toString();

    }

    public static String encryptString(String content, String key) throws Exception {
        return PackerHelper.encryptString(content, key);
    }

}
