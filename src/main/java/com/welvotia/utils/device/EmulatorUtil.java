/*
 * Returns true when any Build field shows a marker common to emulator images, such as a generic
 * fingerprint or goldfish or ranchu hardware.
 */
package com.welvotia.utils.device;

import android.os.Build;

/**
 * 模拟器检测
 */
public class EmulatorUtil {

    public static boolean emulatorDetectUtilCheck() {
        // BRAND and DEVICE must both start with "generic"; each other test is enough on its own.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }
}
