/*
 * Reads the version of an APK file, deletes that file, or hands it to the system package
 * installer. One shared instance holds the Context passed most recently to getInstance. getApkInfo
 * returns a separate object whose only filled field is version.
 */
package com.welvotia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 读取/删除/安装已下载的apk
 */
public class ApkUtil {
    private static ApkUtil instance;

    private Context mContext;

    /* apk的版本名 */
    public String version;

    private ApkUtil(Context context) {
        mContext = context;
    }

    public static ApkUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ApkUtil(context);
        }
        // The context is replaced on every call, so later methods use the one given most recently.
        instance.mContext = context;
        return instance;
    }

    /**
     * 读取apk文件信息，文件不存在或无法解析时返回null
     */
    public ApkUtil getApkInfo(String apkPath) {
        // An empty path or a missing file returns null before the package manager is asked.
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return null;
        }
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            return null;
        }
        // A new object carries the version, so the shared instance's own version field is not
        // changed.
        ApkUtil apkUtil = new ApkUtil(mContext);
        apkUtil.version = info.versionName;
        return apkUtil;
    }

    public void deleteLocalPathApk(String apkPath) {
        File file = new File(apkPath);
        if (file.exists()) {
            file.delete();
        }
    }

    public void installApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK lets the installer start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
