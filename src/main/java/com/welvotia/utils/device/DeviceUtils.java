/*
 * Collects device values used as basic request parameters, such as model, MAC, screen size, IMEI,
 * Android ID, language and operator. Several getters turn a missing service or a null value into
 * an empty string. The OAID is only read from SpUtils here. getUtma keeps its identifier both in
 * memory and in SpUtils storage, so it is created once and reused across launches.
 */
package com.welvotia.utils.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.welvotia.utils.encode.EncoderUtil;
import com.welvotia.utils.storage.SpUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * 请求基础参数用到的设备信息
 */
public class DeviceUtils {
    /**
     * The preference key under which the generated identifier is stored.
     */
    private static final String KEY_UTMA = "utma";

    /**
     * An in-memory copy that lets repeat calls skip the preference read.
     */
    private static String sUtma;

    /**
     * 设备型号
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getMacAddress(Context c) {
        // Any exception from the WiFi lookup, for example a SecurityException, ends in an empty
        // string.
        try {
            WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return "";
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null || info.getMacAddress() == null) {
                return "";
            }
            return info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 分辨率 宽*高
     */
    public static String getResolution(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        // Width and height follow the current orientation, for example "1080*2340" in portrait.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 第一个IMEI，没有权限或取不到时为空
     */
    public static String getImeiFitstCode(Context c) {
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // getDeviceId throws a SecurityException without the phone-state permission; the catch
            // turns that into an empty string.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 缓存的oaid
     */
    public static String getOaidCode(Context c) {
        // Only reads the value stored under SpUtils.KEY_OAID; nothing here fetches or saves it.
        return SpUtils.getStringValue(c, SpUtils.KEY_OAID);
    }

    /**
     * 设备唯一标识，首次生成后保存
     */
    public static synchronized String getUtma(Context c) {
        // An empty in-memory value falls through to storage, and from there to generating a new
        // one.
        if (!TextUtils.isEmpty(sUtma)) {
            return sUtma;
        }
        String utma = SpUtils.getStringValue(c, KEY_UTMA);
        if (TextUtils.isEmpty(utma)) {
            // The MD5 of a random UUID gives a 32-character hex string, which is saved so later
            // launches read the same value.
            utma = EncoderUtil.encodeByMD5(UUID.randomUUID().toString());
            SpUtils.setStringValue(c, KEY_UTMA, utma);
        }
        // Both paths fill the cache, so later calls in this process skip SpUtils.
        sUtma = utma;
        return utma;
    }

    public static String getAndroidId(Context c) {
        String androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getLanguage(Context c) {
        // The Context is not used; the language code, for example "zh", comes from the JVM default
        // locale.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 运营商名称
     */
    public static String getOperNEW(Context c) {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String name = tm.getSimOperatorName();
        // getSimOperatorName can return null, which is changed to an empty string.
        return name == null ? "" : name;
    }
}
