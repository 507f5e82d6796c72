/*
 * Static helpers for the downloader: a Wi-Fi check and the choice of a local file name for a URL.
 * resolveFileName asks the server directly and follows up to five redirects by hand. It takes the
 * name from Content-Disposition, else from the URL's last path segment if that has a dot, else
 * from the MD5 of the URL plus ".down". The shared redirectCount ties the recursive calls
 * together.
 */
package org.zenlavia.pack;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public  class DownloadUtils {

    /**
     * Counts nested redirect hops of the resolveFileName call in progress, and each call resets it
     * to 0 when it finishes. Being static, it is shared by all callers.
     */
    private final static AtomicInteger redirectCount = new AtomicInteger(0);

    /**
     * Returns false for a null context or when there is no active network, and true only when the
     * active network is Wi-Fi.
     */
    protected   static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    //generate guid
    private   static String generateUuid() {
        return UUID.randomUUID().toString().trim().replaceAll("-", "");
    }

    /**
     * Returns the hex MD5 of the UTF-8 bytes. BigInteger drops leading zero digits, so the result
     * can be shorter than 32 characters. If hashing throws, a random dashless UUID is returned
     * instead.
     */
    private  static String md5(String str) {
        try {
            final MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(str.getBytes("UTF-8"));
            return new BigInteger(1, algorithm.digest()).toString(16);
        } catch (Exception e) {
            return generateUuid();
        }
    }

    /**
     * Keeps only the text after the last '/' or '\', and returns the fallback when that is empty,
     * "." or "..". For example, "dir/sub/app.apk" gives "app.apk" and "dir/.." gives the fallback.
     */
    private static String baseName(String name, String fallback) {
        final int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        final String base = name.substring(sep + 1);
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return fallback;
        }
        return name.startsWith("/") ? "/" + base : base;
    }

    private static String defaultFileName(String url) {
        String fileName = md5(url) + ".down";
        final int index = url.lastIndexOf("/");
        if (index > 0) {
            String name = url.substring(index);
            final int i = name.indexOf("?");
            if (i > 0) {
                name = name.substring(0, i);
            }
            if (name.contains(".")) {
                fileName = name;
            }
        }
        return fileName;
    }

        /**
         * Opens a real HTTP connection and blocks until the response code arrives.
         */
        protected   static String resolveFileName(String url) {
        String fileName = md5(url) + ".down";
        HttpURLConnection conn = null;
        try {
            final URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            // Redirects are followed by hand so that each Location can be read and the number of
            // hops limited.
            conn.setInstanceFollowRedirects(false);
            final int code = conn.getResponseCode();
            switch (code) {
                case HttpURLConnection.HTTP_SEE_OTHER:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case 307:
                    final String location = conn.getHeaderField("Location");
                    // Follows Location only while the hop count stays at 5 or below; past that, or
                    // with no Location, the name comes from this URL's path.
                    if (redirectCount.addAndGet(1) <= 5 && !TextUtils.isEmpty(location)) {
                        fileName = resolveFileName(location);
                    } else {
                        fileName = defaultFileName(url);
                    }
                    break;
                default:
                    String disposition = conn.getHeaderField("Content-Disposition");
                    if (!TextUtils.isEmpty(disposition)) {
                        // For the header attachment; filename="a.apk", "filename" starts at 12.
                        // Skipping its 10 characters filename=" and dropping the closing quote at
                        // the end leaves a.apk.
                        final int index = disposition.indexOf("filename");
                        if (index > 0) {
                            disposition = disposition.substring(index + 10, disposition.length() - 1);
                        } else {
                            disposition =  defaultFileName(url);
                        }
                    } else {
                        disposition =  defaultFileName(url);
                    }
                    fileName = disposition;
                    break;
            }
        } catch (IOException e) {
            // A network failure returns the MD5 name undecoded, while finally still disconnects
            // and resets the counter.
            return fileName;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // This reset also runs in every nested call, after its deeper calls have returned.
            redirectCount.set(0);
        }
        String decoded = fileName;
        try {
            decoded = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // a "%" without two hex digits after it: the name is kept as given
        }
        // Strips any path that the server-supplied or decoded name carries, with the MD5 name as
        // fallback.
        return baseName(decoded, md5(url) + ".down");
    }
}
