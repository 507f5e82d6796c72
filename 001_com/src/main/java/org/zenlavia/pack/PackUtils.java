package org.zenlavia.pack;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PackUtils {

    /**
     * "wifi", "mobile", another connection's type name in lower case, or "none".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return info.getTypeName().toLowerCase(Locale.US);
    }

    /**
     * The current time in the given pattern; null means yyyyMMddHHmmss.
     */
    public static String formatTime(String pattern) {
        return new SimpleDateFormat(pattern == null ? "yyyyMMddHHmmss" : pattern, Locale.US).format(new Date());
    }

    /**
     * A meta-data value of the application's manifest as text, or null when it is absent.
     */
    public static String getMetaDataValue(Context context, String name) throws PackLoadException {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(name) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            throw new PackLoadException("package not found: " + context.getPackageName());
        }
    }
}
