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

    private static BaseApi appClient = null;

    public static BaseApi getInstance() {
        if (appClient == null) {
            appClient = new BaseApi();
        }
        return appClient;
    }

    /**
     * The result type follows obj: a JSONObject or a HashMap, null for other types, or the map
     * built so far on an exception.
     */
    public Object getSdkBaseParams(Context mContext, String channelId, Object obj) {
        Map<String, Object> map = new HashMap<>();
        try {
            String gameName = ManifestUtil.getAppName(mContext);//游戏名称
            String model = DeviceUtils.getPhoneType();//设备型号
            String mac = DeviceUtils.getMacAddress(mContext);//设备mac
            map.put("game_name", gameName);
            map.put("model", model);
            map.put("mac", mac);
            map.put("channel", channelId);
            map.put("from_id", ReadFromIdApi.getRealFromId(mContext));//渠道id
            map.put("game_id", ConfigJsonCatchUtil.getQxGameId(mContext));
            map.put("appid", ConfigJsonCatchUtil.getAppId(mContext));
            map.put("bundle_id", ManifestUtil.getPackageName(mContext));
            String versionName = ManifestUtil.getGameVersion(mContext);//游戏版本
            map.put("game_version", versionName);
            map.put("sdk_version", Constants.SDK_VERSION);
            map.put("os", "1");
            map.put("sdk_type", ConfigJsonCatchUtil.getSDKType(mContext));
            map.put("screen", DeviceUtils.getResolution(mContext));
            map.put("os_version", Build.VERSION.RELEASE);

            /*IMEI和oaid*/
            map.put("imei", DeviceUtils.getImeiFitstCode(mContext));
            map.put("oaid", DeviceUtils.getOaidCode(mContext));

            /*utma参数*/
            map.put("utma", DeviceUtils.getUtma(mContext));

            /*是否是模拟器*/
            map.put("simulator", EmulatorUtil.emulatorDetectUtilCheck() ? "1" : "0");


            /*Android_id参数*/
            map.put("android_id", DeviceUtils.getAndroidId(mContext));
            // ad_channel is present only when a Toutiao app id is configured; otherwise the key is
            // left out entirely.
            if (!TextUtils.isEmpty(ConfigJsonCatchUtil.getToutiaoAppId(mContext))) {
                /*增加上报字段*/
                map.put("ad_channel", "toutiao");
            }
            /*封装其它的参数*/
            LoggerUtil.d("getBaseParams:" + map);
            // For a JSONObject input, only the collected base fields go into the returned object;
            // the contents of obj are not copied in.
            if (obj instanceof JSONObject) {
                return new JSONObject(map);
            }
            // Entries from the caller's map are added last, so on a duplicate key the caller's
            // value replaces the base value.
            if (obj instanceof Map) {
                map.putAll((Map<String, Object>) obj);
                return new HashMap<>(map);
            }
            // Any other input type, including null, gives null rather than the partial map.
            LoggerUtil.d("Invalid input type for map: " + (obj == null ? "null" : obj.getClass().getName()));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map is returned only when a step throws; it holds whatever fields were put before
        // the exception.
        return map;
    }


}
