/*
 * Static helpers: most calls pass straight to PackerHelper, while readFile and writeFile do their
 * own whole-file string io, and both give up without an exception on Android M and later when
 * WRITE_EXTERNAL_STORAGE is not granted.
 */
package org.zenlavia.pack;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PackerUtils {

    public static String getDeviceId(Context ct) {
        return PackerHelper.getDeviceId(ct);
    }

    public static String getMac() {
        return PackerHelper.getMac();
    }

    public static String getAndroidId(Context context) {
        return PackerHelper.getAndroidId(context);
    }

    /**
     * @param context         上下文
     * @param permissionParam 权限
     * @return true 获取成功 false 获取失败
     */
    public static boolean hasPermission(Context context, String permissionParam) {
        return PackerHelper.hasPermission(context, permissionParam);
    }

    public static String formatTime(String pattern) {

        return PackerHelper.formatTime(pattern);
    }

    public static String encryptString(String content, String key) throws Exception {

        return PackerHelper.encryptString(content, key);
    }

    public static byte[] decryptBytes(byte[] data, String key) throws Exception {
      return PackerHelper.decryptBytes(data, key);
    }

    public static byte[] hexToBytes(String data) {

        return PackerHelper.hexToBytes(data);
    }


    /**
     * Returns null both for a missing file and for a missing permission, so callers cannot tell
     * the two apart; otherwise it reads the whole file in one pass into an array sized from the
     * file length.
     */
    public static String readFile(Context context, String path) throws IOException {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return null;
            }
        }
        String str = null;
        File file = new File(path);
        if (!file.exists())
            return null;
        else {
            byte[] tmp = null;
            RandomAccessFile accessFile = new RandomAccessFile(file, "r");
            try {
                tmp = new byte[(int) accessFile.length()];
                accessFile.readFully(tmp);
            } finally {
                accessFile.close();
            }
            // Decoded with the platform default charset, matching the getBytes call in writeFile.
            str = new String(tmp);
        }
        return str;
    }


    public static void writeFile(Context context, String filePath, String content) throws IOException {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
        }
        File file = new File(filePath);
        // Parent directories are created only for a new file, and the mkdirs result is not
        // checked, so a failure surfaces as the stream constructor throwing.
        if (!file.exists())
            file.getParentFile().mkdirs();
        // Opening the stream truncates any existing content before the write.
        FileOutputStream output = new FileOutputStream(file);
        byte[] sb = content.getBytes();
        try {
            output.write(sb);
        } finally {
            output.close();
        }
    }
}
