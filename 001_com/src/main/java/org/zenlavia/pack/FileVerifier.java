package org.zenlavia.pack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of files, as upper-case hex.
 */
public class FileVerifier {

    public static String getFileMd5(File file) throws IOException, NoSuchAlgorithmException {
        return digest(file, "MD5");
    }

    /**
     * The identification of a base file that a diff applies to: its SHA-1.
     */
    public static String getFileIdentification(File file) throws IOException, NoSuchAlgorithmException {
        return digest(file, "SHA-1");
    }

    /**
     * False for a missing file or a null md5; the case of the md5 is ignored.
     */
    public static boolean verifyMd5(File file, String md5) throws IOException, NoSuchAlgorithmException {
        return md5 != null && file.isFile() && md5.equalsIgnoreCase(getFileMd5(file));
    }

    public static boolean checkMd5(File file, String md5) throws IOException, NoSuchAlgorithmException {
        return verifyMd5(file, md5);
    }

    private static String digest(File file, String algorithm) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return PackerHelper.bytesToHex(digest.digest()).toUpperCase();
    }
}
