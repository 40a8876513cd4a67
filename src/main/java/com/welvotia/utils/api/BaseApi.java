/*
 * Gathers app, configuration and device details into one map of request parameters and returns it
 * in the container type the caller passes. BaseApi is a lazily created single instance.
 * getSdkBaseParams fills a local map field by field and logs it, then picks the result from the
 * runtime type of params. A Map input is merged over the base fields.
 */
package com.welvotia.utils.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.welvotia.common.api.config.Constants;
import com.welvotia.common.api.module.fromid.ReadFromIdApi;
import com.welvotia.utils.ConfigJsonCatchUtil;
import com.welvotia.utils.ManifestUtil;
import com.welvotia.utils.device.DeviceUtils;
import com.welvotia.utils.device.EmulatorUtil;
import com.welvotia.utils.futils.LoggerUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseApi {
    private BaseApi() {
    }

    private static BaseApi instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BaseApi getInstance() {
        if (instance == null) {
            instance = new BaseApi();
        }
        return instance;
    }

    /**
     * The result type follows params: a JSONObject or a HashMap, null for other types, or the map
     * built so far on an exception.
     */
    public Object getSdkBaseParams(Context context, String channelId, Object params) {
        // The map is local to each call, so separate calls share no state.
        Map<String, Object> map = new HashMap<>();
        try {
            String gameName = ManifestUtil.getAppName(context);//游戏名称
            String model = DeviceUtils.getPhoneType();//设备型号
            String mac = DeviceUtils.getMacAddress(context);//设备mac
            map.put("game_name", gameName);
            map.put("model", model);
            map.put("mac", mac);
            map.put("channel", channelId);
            map.put("from_id", ReadFromIdApi.getRealFromId(context));//渠道id
            map.put("game_id", ConfigJsonCatchUtil.getQxGameId(context));
            map.put("appid", ConfigJsonCatchUtil.getAppId(context));
            map.put("bundle_id", ManifestUtil.getPackageName(context));
            String versionName = ManifestUtil.getGameVersion(context);//游戏版本
            map.put("game_version", versionName);
            map.put("sdk_version", Constants.SDK_VERSION);
            map.put("os", "1");
            map.put("sdk_type", ConfigJsonCatchUtil.getSDKType(context));
            map.put("screen", DeviceUtils.getResolution(context));
            map.put("os_version", Build.VERSION.RELEASE);

            /*IMEI和oaid*/
            map.put("imei", DeviceUtils.getImeiFitstCode(context));
            map.put("oaid", DeviceUtils.getOaidCode(context));

            /*utma参数*/
            map.put("utma", DeviceUtils.getUtma(context));

            /*是否是模拟器*/
            map.put("simulator", EmulatorUtil.emulatorDetectUtilCheck() ? "1" : "0");


            /*Android_id参数*/
            map.put("android_id", DeviceUtils.getAndroidId(context));
            // TextUtils.isEmpty is true for both null and empty, so in either case the ad_channel
            // key is left out entirely rather than set to a blank value.
            if (!TextUtils.isEmpty(ConfigJsonCatchUtil.getToutiaoAppId(context))) {
                /*增加上报字段*/
                map.put("ad_channel", "toutiao");
            }
            /*封装其它的参数*/
            LoggerUtil.d("getBaseParams:" + map);
            // For a JSONObject input, only the collected base fields go into the returned object;
            // the contents of params are not copied in.
            if (params instanceof JSONObject) {
                return new JSONObject(map);
            }
            if (params instanceof Map) {
                // Entries from params go in after the base fields, so a key present in both takes
                // the caller's value. For example, params holding channel=x replaces the channelId
                // argument.
                map.putAll((Map<String, Object>) params);
                // The merge writes only into the local map, so the caller's params object is read
                // but not changed.
                return new HashMap<>(map);
            }
            // Any other input, including null, ends here after all base fields were already
            // gathered.
            LoggerUtil.d("Invalid input type for map: " + (params == null ? "null" : params.getClass().getName()));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


}
