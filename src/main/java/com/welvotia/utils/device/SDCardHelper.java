/*
 * Resolves the app-specific files directory for a given subtype as an absolute path; a null type
 * gives that directory's root.
 */
package com.welvotia.utils.device;

import android.content.Context;

import java.io.File;

public class SDCardHelper {

    /**
     * 应用私有的外部文件目录，外部存储不可用时用内部文件目录
     */
    public static String getSDCardPrivateFilesDir(Context c, String type) {
        File dir = c.getExternalFilesDir(type);
        // getExternalFilesDir returns null when shared storage is not available.
        if (dir == null) {
            dir = c.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
