/*
 * Sends the SDK's requests to its server endpoints. Most public methods build a parameter map
 * through getOtherParams, which merges common SDK parameters into the caller's map, then add
 * fields for that request and pass the map to a post or get helper inherited from BaseClient,
 * along with a URL constant. Several report methods first check User.getInstance().userId and
 * return quietly when it is empty, so they only send once a user id exists. Role reports add
 * getRoleParams on top of the base parameters. Ad monetization logs start from getAdBaseParams and
 * are sent as a JSON string. One instance is cached in a static field and returned by getInstance.
 */
package com.welvotia.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.welvotia.common.api.config.Constants;
import com.welvotia.common.model.CommonSdkClientConfigInfo;
import com.welvotia.common.model.ConfigManager;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.model.User;
import com.welvotia.common.service.admonetize.InnerAdInfo;
import com.welvotia.common.util.CommonUtil;
import com.welvotia.utils.ConfigJsonCatchUtil;
import com.welvotia.utils.RefInvoke;
import com.welvotia.utils.callback.Callback1;
import com.welvotia.utils.futils.FLoggerUtil;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.ResultInfo;
import com.welvotia.utils.storage.SpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app端API接口的扩展，不需要手动传送user_id,game_id,code等信息，内部会自动添加。
 */
public class ApiClient extends BaseClient {
    private Context mContext;
    /**
     * Shared instance, created lazily by getInstance; it keeps the Context from the first call
     * that creates it.
     */
    private static ApiClient appClient;

    public ApiClient(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Only the first call's context is used; later calls return the cached client and ignore their
     * argument.
     */
    public static ApiClient getInstance(Context context) {
        if (appClient == null) {
            appClient = new ApiClient(context);
        }
        return appClient;
    }

    /**
     * 广告接口数据上传
     */
    public void advertData(HashMap<String, String> datamap, ResultInfoCallBack resultInfoCallBack) {
        // Base parameters are merged before the login check, and when userId is empty the method
        // returns without ever calling resultInfoCallBack.
        HashMap<String, String> hashMap = getOtherParams(datamap);
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            return;
        } // 没有登录成功，不需要发送log
        // game_id and user_id are written after getOtherParams, so they replace any value with the
        // same key from the base parameters or the caller's map.
        hashMap.put("game_id", CommonSdkClientConfigInfo.getInstance().getGameId());
        hashMap.put("user_id", User.getInstance().userId);
        postSDKData(Constants.BASIC_URL_ADVERT, hashMap, resultInfoCallBack);
    }

    public void apiAdMonetizeLogRequest(InnerAdInfo eventData, String eventName, boolean playFinished, HashMap<String, Object> data) {
        // Without a user id the ad event is only logged locally and dropped.
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            LoggerUtil.d("玩家还未登录");
            return;
        }
        FLoggerUtil.d("广告变现数据收集：" + eventData.display_type + " 行为" + eventName);

        // getAdBaseParams fills the caller's data map with device, user and role fields; the event
        // fields below are put afterwards and replace any of those keys.
        HashMap<String, Object> hashMap = getAdBaseParams(data);
        //自定义参数
        hashMap.put("display_type_id", eventData.display_type_id != null ? eventData.display_type_id : "");
        hashMap.put("display_position_name", eventData.display_position_name != null ? eventData.display_position_name : "");
        hashMap.put("display_type", eventData.display_type != null ? eventData.display_type : "");
        hashMap.put("client_event_name", eventName);

        // play_duration is multiplied by 1000 before sending (15 becomes 15000), and play_count is
        // turned into text by appending "" (3 becomes "3").
        hashMap.put("play_duration", eventData.play_duration * 1000);
        hashMap.put("play_finished", playFinished);
        hashMap.put("play_count", eventData.play_count + "");
        hashMap.put("platform_app_id", eventData.platform_app_id != null ? eventData.platform_app_id : "");
        // The map is converted to JSON, and its text is posted through postAdLogData rather than
        // postData.
        postAdLogData(Constants.BASIC_URL_ADVERT_MONETIZE, CommonUtil.map2Json(hashMap).toString());
    }

    public void apiTrackLogReportRequest(String eventName, boolean playFinished, HashMap<String, Object> data) {
        // Only the caller's data is serialized and sent; no base parameters are merged in here.
        postTrackLog(Constants.BASIC_URL_TRACK_lOG_REPORT, CommonUtil.map2Json(data).toString());
    }

    public void apiAdConvertInqueryRequest(String show_code, HashMap<String, Object> data, Callback1<String> callback) {
    }

    public void apiAdConvertReportRequest(String show_code, boolean playFinished, HashMap<String, Object> data) {
    }


    /**
     * 点赞接口
     */
    public void goodCommentGift(HashMap<String, String> datamap, ResultInfoCallBack resultInfoCallBack) {
        // Sends the caller's fields plus base parameters to the good-comment gift endpoint.
        HashMap<String, String> hashMap = getOtherParams(datamap);
        postData(Constants.BASIC_GOOD_COMMENT_GIFT, hashMap, resultInfoCallBack);
    }
    /**
     * 点赞接口
     */
    public void reportGoodCommentData(HashMap<String, String> datamap, ResultInfoCallBack resultInfoCallBack) {
        // Same assembly as goodCommentGift, but sent to the endpoint that records the like count.
        HashMap<String, String> hashMap = getOtherParams(datamap);
        postData(Constants.BASIC_GOOD_COMMENT_NUMBER, hashMap, resultInfoCallBack); // 上报点赞次数
    }
    /**
     * sdk激活信息
     */
    public void sdkActive(ResultInfoCallBack resultInfoCallBack) {
        // Passing null makes getOtherParams create a fresh map, so the activation request carries
        // only base parameters.
        HashMap<String, String> hashMap = getOtherParams(null);
        postData(Constants.BASIC_URL_ACTIVE, hashMap, resultInfoCallBack);
    }

    /**
     * 停服维护信息，返回原始字符串
     */
    public void downTime(ResultInfoCallBack callBack) {
        // The response is not parsed: it is wrapped as raw text in a ResultInfo with code 0,
        // whatever the server returned.
        getRequestForStr(Constants.BASIC_URL_DOWNTIME, new HttpCallBack() {
            @Override
            public void onFinish(String response) {
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.code = 0;
                resultInfo.data = response;
                callBack.onFinish(resultInfo);
            }
        });
    }

    /**
     * 初始化
     */
    public void sdkInit(ResultInfoCallBack resultInfoCallBack) {
        HashMap<String, String> hashMap = getOtherParams(new HashMap<String, String>());
        // Only the "weiduan" game type adds shell_id "1"; other types are initialized without that
        // key.
        if (ConfigManager.getInstance().getGameTypeStr(mContext).equals("weiduan")) {
            hashMap.put("shell_id", "1");
        }
        postData(Constants.BASIC_URL_INIT_SDK, hashMap, resultInfoCallBack);
    }

    /**
     * 客服地址获取链接
     */
    public String getCustomerServiceMiniProgramUrl(String userId, JHRoleData roleData) {
        // No request is made here; base parameters, role and server fields and userId go into JSON
        // and are joined with the is_jsdk flag into a link that is returned to the caller.
        HashMap<String, String> hashMap = getOtherParams(new HashMap<String, String>());
        hashMap.put("role_id", roleData.getRoleId());
        hashMap.put("role_name", roleData.getRoleName());
        hashMap.put("server_id", roleData.getServceId());
        hashMap.put("server_name", roleData.getServceName());
        hashMap.put("user_id", userId);
        JSONObject params = new JSONObject();
        try {
            params.put("is_jsdk", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getConcatenatedParameterLink("http://h5api.sdkhost.example/lebian/index?", map2Json(hashMap), params);
    }

    /**
     * 初始化，检查更新
     */
    public void sdkInitCheckUpdate(ResultInfoCallBack resultInfoCallBack) {
        // Follows the same shell_id rule as sdkInit, but posts to the check-update endpoint.
        HashMap<String, String> hashMap = getOtherParams(new HashMap<String, String>());
        if (ConfigManager.getInstance().getGameTypeStr(mContext).equals("weiduan")) {
            hashMap.put("shell_id", "1");
        }
        postData(Constants.BASIC_URL_INIT_SDK_CHECK_UPDATE, hashMap, resultInfoCallBack);
    }

    /**
     * Holds the last parameter map built by userLoginVerify; in this code it is assigned only
     * there.
     */
    HashMap<String, String> mDataMap;

    @Deprecated
    public void userLoginVerify(HashMap<String, String> map, ResultInfoCallBack resultInfoCallBack) {
        HashMap<String, String> hashMap = getOtherParams(map);
        if (hashMap != null) {
            mDataMap = hashMap;
        }
        postData(Constants.BASIC_URL_USER_LOGIN, hashMap, resultInfoCallBack);
    }

    /**
     * 防沉迷登出接口
     */
    public void httpAddictionLoginOut(HashMap<String, String> map, ResultInfoCallBack resultInfoCallBack) {
        HashMap<String, String> hashMap = getOtherParams(map);
        postData(Constants.BASIC_URL_ADDICTION_LOGIN_OUT, hashMap, resultInfoCallBack);
    }

    public void roleLogin(JHRoleData jhRoleData, HashMap<String, String> map, ResultInfoCallBack resultInfoCallBack) {
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            return;
        } // 没有登录成功，不需要发送log
        LoggerUtil.d("role_login");
        HashMap<String, String> hashMap = getOtherParams(map);
        // getRoleParams always overwrites user_id and the role fields, but fills phone,
        // is_bind_phone and is_realname only when the caller's map lacks them.
        hashMap = getRoleParams(hashMap, jhRoleData);
        postData(Constants.BASIC_URL_ROLD_LOGIN, hashMap, resultInfoCallBack);
    }

    /**
     * Same login gate and assembly as roleLogin, but posted to the role-creation endpoint.
     */
    public void roleCreate(JHRoleData jhRoleData, HashMap<String, String> map, ResultInfoCallBack resultInfoCallBack) {
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            return;
        } // 没有登录成功，不需要发送log
        FLoggerUtil.d("role_create");
        HashMap<String, String> hashMap = getOtherParams(map);
        hashMap = getRoleParams(hashMap, jhRoleData);
        postData(Constants.BASIC_URL_ROLD_ADD, hashMap, resultInfoCallBack);


    }

    public void roleGameExit(JHRoleData jhRoleData, HashMap<String, String> map) {
        if (TextUtils.isEmpty(User.getInstance().userId)) {
            return;
        } // 没有登录成功，不需要发送log
        FLoggerUtil.d("role_exit");
        HashMap<String, String> hashMap = getOtherParams(map);
        hashMap = getRoleParams(hashMap, jhRoleData);

    }


    public void roleLevelUpdate(JHRoleData jhRoleData, HashMap<String, String> map) {
        if (TextUtils.isEmpty(User.getInstance().userId)) return;
        FLoggerUtil.d("role_level_update");
        HashMap<String, String> hashMap = getOtherParams(map);
        hashMap = getRoleParams(hashMap, jhRoleData);
        // A level update is sent with a null callback, so its result is not reported to the
        // caller.
        postData(Constants.BASIC_URL_ROLD_LEVEL, hashMap, null);

    }

    /**
     * Order fields come from getOrderParams. extParams is stored as its JSON text under "ext".
     * Each base parameter is then copied into the same JSONObject, replacing any order key with
     * the same name.
     */
    public void orderCreate(JHOrder order, JSONObject extParams, ResultInfoCallBack resultInfoCallBack) {
        JSONObject params = null;
        try {
            params = getOrderParams(order, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (extParams != null) {
            try {
                params.put("ext", extParams.toString());
            } catch (JSONException e) {
                // A JSON failure while adding ext is rethrown unchecked, while other JSON failures
                // in this method are only printed.
                throw new RuntimeException(e);
            }
        }

        FLoggerUtil.d("order_create" + params.toString());

        HashMap<String, String> maps = getOtherParams(new HashMap<String, String>());
        if (maps != null) {
            for (Map.Entry<String, String> entry : maps.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    params.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        postData(Constants.BASIC_URL_ORDER, params, resultInfoCallBack);
    }

    /**
     * The callback always receives null. The first call stores release_pay=true in preferences,
     * and later calls return early on that flag.
     */
    public void orderNotify(ResultInfoCallBack resultInfoCallBack) {
        if (SpUtils.getBooleanValue(mContext, "release_pay")) {
            resultInfoCallBack.onFinish(null);
            return;
        }
        if (!RefInvoke.hasClass("com.welvotia.inner.InnerApi")) {
            SpUtils.setBooleanValue(mContext, "release_pay", true);
            resultInfoCallBack.onFinish(null);
        } else {
            SpUtils.setBooleanValue(mContext, "release_pay", true);
            resultInfoCallBack.onFinish(null);
        }

    }

    public void orderState(JSONObject params, ResultInfoCallBack resultInfoCallBack) {
        LoggerUtil.d("order_state_check");
        HashMap<String, String> hashMaps = getOtherParams(new HashMap<String, String>());
        // user_id is normalized, so an empty value or "无" becomes "". order_id and channel are
        // copied as they are, and optString yields "" when a key is missing.
        hashMaps.put("user_id", getRealString(params.optString("user_id")));
        hashMaps.put("order_id", params.optString("order_id"));
        hashMaps.put("channel", params.optString("channel"));
        postData(Constants.BASIC_URL_ORDER_STATE, hashMaps, resultInfoCallBack);
    }

    public ResultInfo orderNotice(String channelName, HashMap<String, String> data, ResultInfoCallBack resultInfoCallBack) {
        String url = null;
        // Calls getBaseParams directly; getOtherParams only adds a null check before delegating to
        // it.
        HashMap<String, String> params = getBaseParams(data);
        // The channel name picks a payment endpoint that is appended to the configured API base
        // URL; any other name leaves url null and only logs that.
        if (channelName.equals("yyb")) {
            url = ConfigJsonCatchUtil.getApiUrl(mContext) + Constants.BASIC_URL_TX_PAY;
        }
        if (channelName.equals("huawei")) {
            url = ConfigJsonCatchUtil.getApiUrl(mContext) + Constants.BASIC_URL_DALVOTOR_HW_PAY;
        }
        if (url == null) {
            LoggerUtil.d("orderNotice url is null");
        }
        postNoMixData(url, params, resultInfoCallBack);
        return null;
    }

    /**
     * 实名接口
     *
     * @param resultInfoCallBack
     */
    public void realNameApply(HashMap<String, String> data, ResultInfoCallBack resultInfoCallBack) {
        // The caller's map is changed in place: user_id and guid both get the current user id, and
        // package_name gets the app's package.
        data.put("user_id", User.getInstance().userId);
        data.put("guid", User.getInstance().userId);
        data.put("package_name", mContext.getPackageName());
        HashMap<String, String> hashMap = getOtherParams(data);

        postData(Constants.BASIC_REALNAME_APPLY, hashMap, resultInfoCallBack);
    }

    public void checkOrderState(JSONObject params, ResultInfoCallBack resultInfoCallBack) {
        LoggerUtil.d("checkOrderState");
        // Builds the same fields as orderState but posts them to the order-state query endpoint.
        HashMap<String, String> hashMaps = getOtherParams(new HashMap<String, String>());
        hashMaps.put("user_id", getRealString(params.optString("user_id")));
        hashMaps.put("order_id", params.optString("order_id"));
        hashMaps.put("channel", params.optString("channel"));
        postData(Constants.BASIC_URL_QUERY_ORDER_STATE, hashMaps, resultInfoCallBack);
    }
}
