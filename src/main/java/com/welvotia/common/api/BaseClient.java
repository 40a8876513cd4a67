/*
 * Base class for SDK API clients: it extends HttpsRequest and adds helpers that assemble request
 * parameters. getBaseParams asks BaseApi for the common SDK parameters for the current channel
 * name, and getOtherParams is the overridable entry that subclasses call for each request.
 * getRoleParams and getOrderParams add user, role or order fields and turn placeholder values into
 * defaults. getAdBaseParams combines base and role parameters with device and user details into
 * one ad event map. The helpers read the User and SDKManager singletons when they are called, so
 * each request reflects the login and role state at that moment.
 */
package com.welvotia.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.model.User;
import com.welvotia.common.service.SDKManager;
import com.welvotia.utils.ConfigJsonCatchUtil;
import com.welvotia.utils.ManifestUtil;
import com.welvotia.utils.api.BaseApi;
import com.welvotia.utils.device.DeviceUtils;
import com.welvotia.utils.httpdns.HttpsRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseClient extends HttpsRequest {
    /**
     * Context from construction, used for config, device and manifest lookups; ApiClient declares
     * its own mContext, which hides this field, and both are set to the same context.
     */
    Context mContext;

    public BaseClient(Context context) {
        super(context);
        this.mContext = context;
    }


    /**
     * A null map gives an empty JSONObject. If a JSONException occurs, copying stops, and the
     * entries added so far are returned.
     */
    protected JSONObject map2Json(HashMap<String, String> hashMap) {
        JSONObject json = new JSONObject();
        try {
            if (hashMap != null) {
                for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A null or empty value becomes the literal "none"; anything else is URL-encoded, so "a b"
     * becomes "a+b".
     */
    protected String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "none";
        }
        return URLEncoder.encode(value);
    }

    /**
     * Null, empty and the placeholder "无" all become "", so text fields are never sent as null or
     * as the placeholder.
     */
    protected String getRealString(String value) {
        if (TextUtils.isEmpty(value) || value.equals("无")) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Same rule as getRealString but the default is "0", for numeric fields such as balance.
     */
    protected String getRealStringInt(String value) {
        if (TextUtils.isEmpty(value) || value.equals("无")) {
            return "0";
        } else {
            return value;
        }
    }

    /**
     * The channel name comes from SDKManager's platform name and is passed to BaseApi when base
     * parameters are built.
     */
    public String getChannelName() {
        return SDKManager.getInstance().getPlatformName();
    }

    public String getChannelVersion() {
        return SDKManager.getInstance().getPlatformVersion();
    }

    /**
     * 公用参数，可继承重写，不加密
     *
     * @return
     */
    public HashMap<String, String> getOtherParams(HashMap<String, String> data) {
        // Each ApiClient request goes through this hook; null becomes a new map, then
        // getBaseParams fills it. Subclasses may override it to add their own fields.
        if (data == null) {
            data = new HashMap<String, String>();
        }
        data = getBaseParams(data);

        return data;
    }

    public HashMap<String, String> getBaseParams(HashMap<String, String> data) {
        if (data == null) {
            data = new HashMap<String, String>();
        }
        // BaseApi returns a Map that is cast to HashMap, and the result replaces data, so callers
        // must use the returned map.
        data = (HashMap<String, String>) BaseApi.getInstance().getSdkBaseParams(mContext, getChannelName(), data);
        return data;
    }

    /**
     * 支付数据
     */
    protected JSONObject getOrderParams(JHOrder order, JSONObject params) throws JSONException {
        // Returns null when no user is logged in, so callers must check the result before using
        // it.
        if (params == null) {
            params = new JSONObject();
        }
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            // 没有登录返回，不能支付
            return null;
        }
        params.put("user_id", User.getInstance().userId);
        params.put("server_id", order.getServerId());
        params.put("server_name", order.getServerName());
        params.put("role_id", order.getRoleId());
        params.put("role_name", order.getRoleName());
        params.put("role_level", order.getRoleLevel());
        // Appending "" sends amount as text, so an amount of 6 becomes "6".
        params.put("amount", order.getAmount() + "");
        params.put("notify_url", order.getCallbackURL()); // cp回调地址
        params.put("extra", order.getCallBackInfo());
        params.put("cp_order_id", order.getCpOrderId());
        params.put("cp_product_id", order.getProductId());
        params.put("product_name", order.getProductName());
        return params;
    }

    protected HashMap<String, String> getRoleParams(HashMap<String, String> hashMap, JHRoleData roleData) {
        // A null roleData is replaced by a new JHRoleData, so the getters still run and their
        // values are normalized below.
        if (hashMap == null) {
            hashMap = new HashMap<String, String>();
        }
        if (roleData == null) {
            roleData = new JHRoleData();
        }
        hashMap.put("user_id", User.getInstance().userId);
        hashMap.put("role_id", getRealString(roleData.getRoleId()));
        hashMap.put("role_name", getRealString(roleData.getRoleName()));
        hashMap.put("role_level", getRealString(roleData.getRoleLevel()));
        hashMap.put("vip_level", getRealString(roleData.getVipLevel()));
        hashMap.put("balance", getRealStringInt(roleData.getUserMoney())); // 充值余额
        hashMap.put("server_id", getRealString(roleData.getServceId()));
        hashMap.put("server_name", getRealString(roleData.getServceName()));
        hashMap.put("guild_name", getRealString(roleData.getPartyname())); // 公会
        // The party id and power are joined with "" to make text before getRealString normalizes
        // them.
        hashMap.put("guild_id", getRealString(roleData.getPartyid() + ""));
        hashMap.put("fighting", getRealString(roleData.getPower() + ""));//战力
        // Only these three keys keep values supplied by the caller; every other role key above is
        // always overwritten.
        if (!hashMap.containsKey("phone")) {
            hashMap.put("phone", "");
        } // 未传则补齐
        if (!hashMap.containsKey("is_bind_phone")) {
            hashMap.put("is_bind_phone", "0");
        }
        if (!hashMap.containsKey("is_realname")) {
            hashMap.put("is_realname", "0");
        }
        return hashMap;
    }


    protected HashMap<String, Object> getAdBaseParams(HashMap<String, Object> data) {
        if (data == null) {
            data = new HashMap<String, Object>();
        }
        // Base parameters are built fresh here. The os entry is read without a containsKey check,
        // so it must be present; other missing keys fall back to "".
        Map<String, String> baseParams = getBaseParams(null);
        // Role fields come from SDKManager's current role data; getRoleParams substitutes an empty
        // role when that is null.
        Map<String, String> roleParams = getRoleParams(null, SDKManager.getInstance().mJHRoleData);
        /**
         * 平台用户ID
         */
        data.put("platform_user_id", User.getInstance().platformUserId);
        /**
         * 变现游戏ID
         */
        data.put("game_id", ConfigJsonCatchUtil.getQxGameId(mContext));
        /**
         * 用户ID
         */
        data.put("user_id", User.getInstance().userId);
        /**
         * 全局用户ID
         */
        data.put("user_guid", User.getInstance().userId);
        /**
         * APP子渠道ID
         */
        data.put("sub_package_id", baseParams.get("from_id"));
        /**
         * 操作系统标识：1安卓，其他为ios
         */
        data.put("os", baseParams.get("os").toString().equals("1") ? "android" : "ios");
        /**
         * 操作系统标识原值
         */
        data.put("legacy_os", baseParams.containsKey("os") ? baseParams.get("os").toString() : "");
        /**
         * 操作系统号版本号
         */
        data.put("os_version", baseParams.containsKey("os_version") ? baseParams.get("os_version").toString() : "");
        /**
         * 操作系统语言
         */
        data.put("os_language", DeviceUtils.getLanguage(mContext));
        /**
         * 设备ID
         */
        data.put("utma", baseParams.containsKey("utma") ? baseParams.get("utma").toString() : "");
        /**
         * imei
         */
        data.put("imei", baseParams.containsKey("imei") ? baseParams.get("imei").toString() : "");
        /**
         * 设备分辨率
         */
        data.put("screen_size", baseParams.containsKey("screen") ? baseParams.get("screen").toString() : "");
        /**
         * 游戏渠道ID
         */
        data.put("sdk_channel", User.getInstance().sdkChannel);
        /**
         * SDK类型
         */
        data.put("sdk_type", baseParams.containsKey("sdk_type") ? baseParams.get("sdk_type").toString() : "");
        /**
         * SDK版本号
         */
        data.put("sdk_version", baseParams.containsKey("version") ? baseParams.get("version").toString() : "");
        /**
         * 客户端事件上报时间，毫秒时间戳
         */
        data.put("client_event_at", String.valueOf(System.currentTimeMillis()));
        /**
         * ios设备广告标识符
         */
        data.put("idfa", baseParams.containsKey("idfa") ? baseParams.get("idfa").toString() : "");
        /**
         * ios设备应用标识符
         */
        data.put("idfv", baseParams.containsKey("idfv") ? baseParams.get("idfv").toString() : "");
        /**
         * 玩家事件类型，固定为浏览广告
         */
        data.put("event_type", "ad_view");
        /**
         * 玩家角色ID
         */
        data.put("user_role_id", roleParams.containsKey("role_id") ? roleParams.get("role_id").toString() : "");
        /**
         * 玩家角色名称
         */
        data.put("user_role_name", roleParams.containsKey("role_name") ? roleParams.get("role_name").toString() : "");
        /**
         * 玩家角色所在区服ID
         */
        data.put("user_server_id", roleParams.containsKey("server_id") ? roleParams.get("server_id").toString() : "");

        /**
         * 玩家角色所在区服名称
         */
        data.put("user_server_name", roleParams.containsKey("server_name") ? roleParams.get("server_name").toString() : "");

        /**
         * 应用版本名
         */
        data.put("package_version", ManifestUtil.getVersionName(mContext));
        /**
         * 归属平台
         */
        data.put("platform", "dalvotor");
        /**
         * app各种商店
         */
        data.put("sub_platform", "app_store");
        /**
         * 托管商
         */
        data.put("platform_host", "dalvotor");
        /**
         * 设备ID，同utma
         */
        data.put("platform_device_id", baseParams.get("utma"));
        /**
         * 用户标识类型
         */
        data.put("platform_user_id_type", "userid");
        /**
         * 托管方广告平台名称
         */
        data.put("ad_serve_broker", "topon");
        /**
         * 游戏渠道ID
         */
        data.put("legacy_channel", User.getInstance().sdkChannel);
        /**
         * 系统User-Agent
         */
        data.put("user_agent", System.getProperty("http.agent"));
        // network_type is always sent as "4G" and ip as an empty string, whatever the device
        // reports.
        data.put("network_type", "4G");
        data.put("cell_operator", DeviceUtils.getOperNEW(mContext));
        data.put("ip", "");
        // Returns the caller's map, or a new one when null was passed, filled in place; keys the
        // caller had under these names are overwritten.
        return data;
    }
}
