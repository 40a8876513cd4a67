/*
 * Carries out the login and payment steps behind PlatformCallbackImpl and keeps all login state in
 * the shared User singleton. putUserLoginInfo fills User and the request params. Then
 * JIHUILoginVerify reads the identity fields from the channel's own json, or userLoginVerify sends
 * params to the server and reads them from the reply. Both paths report failure through
 * ShowLoginFail. On success they notify the listener, post message 200 to an optional handler, let
 * IDataShare channels fetch data and try a reflective flying-ball call. showPayResult maps a pay
 * result code to the listener's pay callbacks.
 */
package com.welvotia.common.service.distribute.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welvotia.common.JHSDK;
import com.welvotia.common.api.ApiClient;
import com.welvotia.common.model.CommonBackChargeInfo;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.User;
import com.welvotia.common.service.distribute.IAdvert;
import com.welvotia.common.service.distribute.IChannel;
import com.welvotia.common.service.distribute.IDataShare;
import com.welvotia.common.service.distribute.IRealNameInterface;
import com.welvotia.common.service.heartbeat.HeartbeatApi;
import com.welvotia.utils.futils.FLoggerUtil;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.HttpsRequest;
import com.welvotia.utils.httpdns.ResultInfo;
import com.welvotia.utils.ui.ToastUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformCallbackImplUtil {

    /**
     * Code 0 calls onPaySuccess with the order. Any other code, for example 1 or -1, calls
     * onPayFailed with -2 and the recharge-unfinished text. A null listener makes this a no-op.
     */
    public static void showPayResult(int code, JHOrder order, JHSDK.onSDKListener listener) {
        if (listener == null) return;

        CommonBackChargeInfo chargeInfo = new CommonBackChargeInfo();

        if (code == 0) {
            chargeInfo.statusCode = 0;
            chargeInfo.desc = "充值流程完成";
            listener.onPaySuccess(order);
        } else {
            chargeInfo.statusCode = -2; //-2充值未完成
            chargeInfo.desc = "充值流程未完成";
            listener.onPayFailed(chargeInfo.statusCode, chargeInfo.desc);
        }
    }

    private static void noticeLoginSucess(User user, JHSDK.onSDKListener listener) {
        LoggerUtil.d(user.toString());
        FLoggerUtil.i("回调登录验证成功:" + user.toString());
        listener.onLoginSuccess(user);
    }

    /**
     * Clears userId, sign and cp_ext in the User singleton, stamps the current time and stores
     * code as statusCode before reporting. The listener receives that code plus User's string
     * form.
     */
    public static void ShowLoginFail(Activity activity, JHSDK.onSDKListener listener, int code) {
        User user = User.getInstance();
        user.userId = "";
        user.timestamp = ("" + System.currentTimeMillis());
        user.statusCode = code;
        user.cp_ext = "";
        user.sign = "";
        LoggerUtil.d("ShowLoginFail=" + user.toString());
        FLoggerUtil.w("回调登录验证失败:" + user.toString());
        listener.onLoginFailed(user.statusCode, user.toString());
    }

    /**
     * Stores the channel id as both userId and platformUserId and clears hasCheck; a null or empty
     * username is stored as empty text.
     */
    public static void putUserLoginInfo(Activity activity, String userId, String username, JSONObject json, HashMap<String, String> params) {
        if (TextUtils.isEmpty(username)) {
            username = "";
        }

        User.getInstance().userId = userId;
        User.getInstance().platformUserId = userId;
        User.getInstance().userName = username;
        User.getInstance().statusCode = 0;
        User.getInstance().hasCheck = false;

        FLoggerUtil.d(User.getInstance());
        // A "time" field in json replaces the timestamp. Without one, a timestamp left from an
        // earlier login stays, and only an empty timestamp is replaced with the current
        // milliseconds.
        if ((json != null) && (json.has("time"))) {
            User.getInstance().timestamp = json.opt("time").toString();
        }

        if (TextUtils.isEmpty(User.getInstance().timestamp)) {
            User.getInstance().timestamp = ("" + System.currentTimeMillis());
        }
        User.getInstance().platformChanleId = 0;
        // With json, hasCheck becomes true and the whole json string goes into params as "data";
        // without json, only "uid" is sent.
        if (json != null) {
            User.getInstance().setSessionData(json);
            User.getInstance().hasCheck = true;
            params.put("data", json.toString());
        } else {
            params.put("uid", userId);
        }
    }

    public static void JIHUILoginVerify(final Activity activity, String loginJson, Handler handler, JHSDK.onSDKListener listener, IChannel channel) {
        // Becomes true only after user_id, sign and timestamp are all read. getString throws
        // JSONException if any of them is missing, which leaves this false and ends in
        // ShowLoginFail with -1.
        boolean identityParsed = false;
        try {
            JSONObject jsonObject = new JSONObject(loginJson);
            if (jsonObject.has("reg_game_id")) {
                User.getInstance().game_id = jsonObject.optString("reg_game_id");
            }
            User.getInstance().userId = jsonObject.getString("user_id");
            User.getInstance().userName = jsonObject.optString("user_name");

            User.getInstance().sign = jsonObject.getString("sign");
            User.getInstance().timestamp = jsonObject.getString("timestamp");
            identityParsed = true;

            // When is_register is absent, isRegister becomes "0", but the setRegister check below
            // defaults to 1, so IAdvert channels still get setRegister.
            User.getInstance().isRegister = ("" + jsonObject.optInt("is_register", 0));
            LoggerUtil.d("登录后----------jsonObject：" + jsonObject);
            if ((jsonObject.optInt("is_register", 1) == 1) &&
                    ((channel instanceof IAdvert))) {
                ((IAdvert) channel).setRegister();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!identityParsed) {
            ShowLoginFail(activity, listener, -1);
            return;
        }

        noticeLoginSucess(User.getInstance(), listener);
        // The handler is optional; on this path it only receives a bare what=200 message with no
        // data bundle.
        if (handler != null) {
            handler.sendEmptyMessage(200);
        }


        if ((channel instanceof IDataShare)) {
            ((IDataShare) channel).getDataJson(activity, null);
        }

        // Creates com.welvotia.platform.SdkApiImpl by name and calls its showFlyingBall(Activity).
        // If the class or method cannot be found, the listed exceptions are printed, and the login
        // stays successful because the listener has already been told.
        try {

            Class clazz = Class.forName("com.welvotia.platform.SdkApiImpl");
            Object instance = clazz.newInstance();
            Method method = clazz.getMethod("showFlyingBall", Activity.class);
            method.setAccessible(true);
            Object[] args = {activity};
            method.invoke(instance, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    public static void userLoginVerify(final Activity activity, HashMap<String, String> params, final Handler handler, final JHSDK.onSDKListener listener, final IChannel channel) {
        FLoggerUtil.v("登录验证的数据为:" + params.toString());
        ApiClient.getInstance(activity).userLoginVerify(params, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                // Success needs both code 0 and non-empty data; a code 0 reply with empty data
                // goes to the failure branch.
                if ((resultInfo.code == 0) && (TextUtils.isEmpty(resultInfo.data) == false)) {
                    String backExt = null;
                    boolean identityParsed = false;
                    try {

                        JSONObject jsonObject = new JSONObject(resultInfo.data);
                        if (jsonObject.has("reg_game_id")) {
                            User.getInstance().game_id = jsonObject.optString("reg_game_id");
                        }
                        // user_id, cp_ext, sign and timestamp are required. The other fields use
                        // opt reads, and isRegister takes the string form of the raw value, so an
                        // absent is_register is stored as the text "null".
                        User.getInstance().userId = jsonObject.getString("user_id");
                        User.getInstance().userUuid = jsonObject.optString("user_uuid");
                        User.getInstance().cp_ext = jsonObject.getString("cp_ext");

                        User.getInstance().sign = jsonObject.getString("sign");
                        User.getInstance().timestamp = jsonObject.getString("timestamp");
                        identityParsed = true;
                        User.getInstance().isRegister = ("" + jsonObject.opt("is_register"));
                        User.getInstance().sdkChannel = jsonObject.optString("sdk_channel");
                        User.getInstance().ext = jsonObject.optString("ext");
                        LoggerUtil.d("登录后----------jsonObject：" + jsonObject);
                        if ((jsonObject.optInt("is_register", 1) == 1) &&
                                ((channel instanceof IAdvert))) {
                            ((IAdvert) channel).setRegister();
                        }
                        // An ext of "[]" is skipped. Any other text is parsed as a JSON object for
                        // access_token, is_realname and real_pi.
                        if (jsonObject.has("ext")) {
                            if (!jsonObject.getString("ext").equals("[]")) {
                                // backExt is set before parsing. If ext is not valid object text,
                                // the JSONException skips the rest of this block, but
                                // identityParsed is already true, so the raw ext is still
                                // forwarded to the handler.
                                backExt = jsonObject.optString("ext");
                                JSONObject extJson = new JSONObject(backExt);

                                if (extJson.has("access_token")) {
                                    User.getInstance().channelToken = extJson.optString("access_token");
                                }
                                // An is_realname of 1 opens real-name verification only on
                                // channels that implement IRealNameInterface.
                                if (new JSONObject(backExt).optInt("is_realname", 0) == 1) {

                                    if ((channel instanceof IRealNameInterface)) {
                                        ((IRealNameInterface) channel).openRealName();
                                    }
                                }

                                //服务器返回的平台参数
                                String realPi = jsonObject.optJSONObject("ext").optString("real_pi");

                                // An empty or missing real_pi keeps the previous
                                // HeartbeatApi.realPi.
                                if (!TextUtils.isEmpty(realPi)) {
                                    HeartbeatApi.realPi = realPi;
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!identityParsed) {
                        ShowLoginFail(activity, listener, -1);
                        return;
                    }
                    noticeLoginSucess(User.getInstance(), listener);
                    if (handler != null) {

                        // When ext was read, the handler gets what=200 with the ext text under
                        // "data" in the bundle; otherwise it gets the same code with no data.
                        if (backExt != null) {//登录时候的发送渠道的额外数据进行回调
                            FLoggerUtil.d("发送渠道登录数据ext:" + backExt);
                            Message message = new Message();
                            message.what = 200;
                            Bundle bundle = new Bundle();
                            bundle.putString("data", backExt);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(200);
                        }

                    }


                    if ((channel instanceof IDataShare)) {
                        ((IDataShare) channel).getDataJson(activity, null);
                    }

                    // Looks up the class file through the context class loader first, so the
                    // reflective call is attempted only when that resource is found. Any exception
                    // from the call is printed and ignored.
                    String name = "com.welvotia.platform.SdkApiImpl";
                    String classPath = name.replace('.', '/') + ".class";
                    URL url = Thread.currentThread().getContextClassLoader().getResource(classPath);

                    if (url != null) {
                        try {
                            Class clazz = Class.forName(name);
                            Object instance = clazz.newInstance();
                            Method method = clazz.getMethod("showFlyingBall", Activity.class);
                            method.setAccessible(true);
                            Object[] args = {activity};
                            method.invoke(instance, args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Both a non-zero code and empty data end here. The listener gets -1, and the
                    // server's message, if there is one, is shown as a toast.
                    Log.e("commonsdk", "login err " + resultInfo.msg);
                    ShowLoginFail(activity, listener, -1);
                    if (!TextUtils.isEmpty(resultInfo.msg)) {
                        ToastUtil.getToastUtil().showToast(resultInfo.msg);
                    }
                }

            }
        });
    }
}
