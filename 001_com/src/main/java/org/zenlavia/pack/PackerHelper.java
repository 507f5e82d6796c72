package org.zenlavia.pack;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.NetworkInterface;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;

import javax.crypto.Cipher;

/**
 * Device identity and the RSA work of the server protocol. Keys are base64 X.509 RSA public keys;
 * data is encrypted to and decrypted from hex text block by block with PKCS#1 padding.
 */
class PackerHelper {
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    static String getDeviceId(Context ct) {
        if (!hasPermission(ct, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The hardware address of wlan0 as aa:bb:cc:dd:ee:ff, or null without one.
     */
    static String getMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request time stamp: the current time in the given pattern, yyyyMMddHHmmss for null.
     */
    static String formatTime(String pattern) {
        return PackUtils.formatTime(pattern);
    }

    /**
     * Encrypts the UTF-8 text with the public key and returns it as hex.
     */
    static String encryptString(String content, String key) throws Exception {
        RSAPublicKey publicKey = publicKey(key);
        byte[] data = content.getBytes("UTF-8");
        return bytesToHex(run(Cipher.ENCRYPT_MODE, publicKey, data, publicKey.getModulus().bitLength() / 8 - 11));
    }

    /**
     * Decrypts data that the server encrypted with the private key matching this public key.
     */
    static byte[] decryptBytes(byte[] data, String key) throws Exception {
        RSAPublicKey publicKey = publicKey(key);
        return run(Cipher.DECRYPT_MODE, publicKey, data, publicKey.getModulus().bitLength() / 8);
    }

    static byte[] hexToBytes(String data) {
        String hex = data.trim();
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + data);
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static RSAPublicKey publicKey(String key) throws Exception {
        byte[] encoded = Base64.decode(key, Base64.DEFAULT);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static byte[] run(int mode, RSAPublicKey key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
