/*
 * Reads the host app's version name and label through the package manager. getLabelRes and
 * getGameVersion only delegate to getAppName and getVersionName.
 */
package com.welvotia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {

    private static PackageInfo getPackageInfo(Context c) throws PackageManager.NameNotFoundException {
        // Flags 0 are enough, since only versionName is read from the result.
        return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
    }

    /**
     * 应用版本名
     */
    public static String getVersionName(Context c) {
        try {
            String versionName = getPackageInfo(c).versionName;
            // versionName is null when the manifest declares none; it becomes an empty string, as
            // a failed lookup does.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 应用名称(label)
     */
    public static String getLabelRes(Context c) {
        return getAppName(c);
    }

    /**
     * 应用名称
     */
    public static String getAppName(Context c) {
        PackageManager pm = c.getPackageManager();
        // loadLabel falls back to the package name when the app declares no label.
        return c.getApplicationInfo().loadLabel(pm).toString();
    }

    public static String getPackageName(Context c) {
        return c.getPackageName();
    }

    /**
     * 游戏版本
     */
    public static String getGameVersion(Context c) {
        return getVersionName(c);
    }
}
