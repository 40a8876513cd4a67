/*
 * Exposes device values through static fields and methods, most of them forwarding to DeviceUtils.
 * getDeviceInfo instead hashes a fixed set of Build fields.
 */
package com.welvotia.utils.device;

import android.content.Context;
import android.os.Build;

import com.welvotia.utils.encode.EncoderUtil;

/**
 * H5桥接用的手机信息
 */
public class PhoneInfoManager {
    /**
     * These are read once when the class loads.
     */
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;
    public static String androidVersion = Build.VERSION.RELEASE;

    public static String getImeiFitstCode(Context c) {
        return DeviceUtils.getImeiFitstCode(c);
    }

    public static String getMacAddress(Context c) {
        return DeviceUtils.getMacAddress(c);
    }

    /**
     * 由硬件信息生成的设备码
     */
    public static String getDeviceInfo() {
        // No stored or random input is used, so the same hardware yields the same 32-character
        // hash on every call and after a reinstall.
        return EncoderUtil.encodeByMD5(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT);
    }

    public static String getGenerateUtma() {
        // Passes a null Context; when getUtma has already run in this process, the cached value
        // comes back without touching storage.
        return DeviceUtils.getUtma(null);
    }

    public static String getResolution(Context c) {
        return DeviceUtils.getResolution(c);
    }

    public static String getAndroidId(Context c) {
        return DeviceUtils.getAndroidId(c);
    }
}
