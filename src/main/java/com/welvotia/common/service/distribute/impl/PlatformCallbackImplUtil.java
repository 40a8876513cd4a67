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

    public static void showPayResult(int paramInt, JHOrder paramJHOrder, JHSDK.onSDKListener paramonSDKListener) {
        if (paramonSDKListener == null) return;

        CommonBackChargeInfo localCommonBackChargeInfo = new CommonBackChargeInfo();

        if (paramInt == 0) {
            localCommonBackChargeInfo.statusCode = 0;
            localCommonBackChargeInfo.desc = "充值流程完成";
            paramonSDKListener.onPaySuccess(paramJHOrder);
        } else {
            localCommonBackChargeInfo.statusCode = -2; //-2充值未完成
            localCommonBackChargeInfo.desc = "充值流程未完成";
            paramonSDKListener.onPayFailed(localCommonBackChargeInfo.statusCode, localCommonBackChargeInfo.desc);
        }
    }

    private static void noticeLoginSucess(User paramUser, JHSDK.onSDKListener paramonSDKListener) {
        LoggerUtil.d(paramUser.toString());
        FLoggerUtil.i("回调登录验证成功:" + paramUser.toString());
        paramonSDKListener.onLoginSuccess(paramUser);
    }

    public static void ShowLoginFail(Activity paramActivity, JHSDK.onSDKListener paramonSDKListener, int paramInt) {
        User localUser = User.getInstance();
        localUser.userId = "";
        localUser.timestamp = ("" + System.currentTimeMillis());
        localUser.statusCode = paramInt;
        localUser.cp_ext = "";
        localUser.sign = "";
        LoggerUtil.d("ShowLoginFail=" + localUser.toString());
        FLoggerUtil.w("回调登录验证失败:" + localUser.toString());
        paramonSDKListener.onLoginFailed(localUser.statusCode, localUser.toString());
    }

    public static void putUserLoginInfo(Activity paramActivity, String paramString1, String username, JSONObject paramJson, HashMap<String, String> paramHashMap) {
        if (TextUtils.isEmpty(username)) {
            username = "";
        }

        User.getInstance().userId = paramString1;
        User.getInstance().platformUserId = paramString1;
        User.getInstance().userName = username;
        User.getInstance().statusCode = 0;
        User.getInstance().hasCheck = false;

        FLoggerUtil.d(User.getInstance());
        if ((paramJson != null) && (paramJson.has("time"))) {
            User.getInstance().timestamp = paramJson.opt("time").toString();
        }

        if (TextUtils.isEmpty(User.getInstance().timestamp)) {
            User.getInstance().timestamp = ("" + System.currentTimeMillis());
        }
        User.getInstance().platformChanleId = 0;
        if (paramJson != null) {
            User.getInstance().setSessionData(paramJson);
            User.getInstance().hasCheck = true;
            paramHashMap.put("data", paramJson.toString());
        } else {
            paramHashMap.put("uid", paramString1);
        }
    }

    public static void JIHUILoginVerify(final Activity paramActivity, String paramString, Handler paramHandler, JHSDK.onSDKListener paramonSDKListener, IChannel paramIChannel) {
        boolean identityParsed = false;
        try {
            JSONObject jsonObject = new JSONObject(paramString);
            if (jsonObject.has("reg_game_id")) {
                User.getInstance().game_id = jsonObject.optString("reg_game_id");
            }
            User.getInstance().userId = jsonObject.getString("user_id");
            User.getInstance().userName = jsonObject.optString("user_name");

            User.getInstance().sign = jsonObject.getString("sign");
            User.getInstance().timestamp = jsonObject.getString("timestamp");
            identityParsed = true;

            User.getInstance().isRegister = ("" + jsonObject.optInt("is_register", 0));
            LoggerUtil.d("登录后----------jsonObject：" + jsonObject);
            if ((jsonObject.optInt("is_register", 1) == 1) &&
                    ((paramIChannel instanceof IAdvert))) {
                ((IAdvert) paramIChannel).setRegister();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!identityParsed) {
            ShowLoginFail(paramActivity, paramonSDKListener, -1);
            return;
        }

        noticeLoginSucess(User.getInstance(), paramonSDKListener);
        if (paramHandler != null) {
            paramHandler.sendEmptyMessage(200);
        }


        if ((paramIChannel instanceof IDataShare)) {
            ((IDataShare) paramIChannel).getDataJson(paramActivity, null);
        }

        try {

            Class clazz = Class.forName("com.welvotia.platform.SdkApiImpl");
            Object mobj = clazz.newInstance();
            Method method = clazz.getMethod("showFlyingBall", Activity.class);
            method.setAccessible(true);
            Object[] args = {paramActivity};
            method.invoke(mobj, args);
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

    public static void userLoginVerify(final Activity paramActivity, HashMap<String, String> paramHashMap, final Handler paramHandler, final JHSDK.onSDKListener mBack, final IChannel paramIChannel) {
        FLoggerUtil.v("登录验证的数据为:" + paramHashMap.toString());
        ApiClient localApiClient = ApiClient.getInstance(paramActivity);
        localApiClient.userLoginVerify(paramHashMap, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo paramAnonymousResultInfo) {
                if ((paramAnonymousResultInfo.code == 0) && (TextUtils.isEmpty(paramAnonymousResultInfo.data) == false)) {
                    String backExt = null;
                    boolean identityParsed = false;
                    try {

                        JSONObject jsonObject = new JSONObject(paramAnonymousResultInfo.data);
                        if (jsonObject.has("reg_game_id")) {
                            User.getInstance().game_id = jsonObject.optString("reg_game_id");
                        }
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
                                ((paramIChannel instanceof IAdvert))) {
                            ((IAdvert) paramIChannel).setRegister();
                        }
                        if (jsonObject.has("ext")) {
                            if (!jsonObject.getString("ext").equals("[]")) {
                                backExt = jsonObject.optString("ext");
                                JSONObject jsonObject1 = new JSONObject(backExt);

                                if (jsonObject1.has("access_token")) {
                                    User.getInstance().channelToken = jsonObject1.optString("access_token");
                                }
                                if (new JSONObject(backExt).optInt("is_realname", 0) == 1) {

                                    if ((paramIChannel instanceof IRealNameInterface)) {
                                        ((IRealNameInterface) paramIChannel).openRealName();
                                    }
                                }

                                //服务器返回的平台参数
                                String realPi = jsonObject.optJSONObject("ext").optString("real_pi");

                                if (!TextUtils.isEmpty(realPi)) {
                                    HeartbeatApi.realPi = realPi;
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!identityParsed) {
                        ShowLoginFail(paramActivity, mBack, -1);
                        return;
                    }
                    noticeLoginSucess(User.getInstance(), mBack);
                    if (paramHandler != null) {

                        if (backExt != null) {//登录时候的发送渠道的额外数据进行回调
                            FLoggerUtil.d("发送渠道登录数据ext:" + backExt);
                            Message message = new Message();
                            message.what = 200;
                            Bundle bundle = new Bundle();
                            bundle.putString("data", backExt);
                            message.setData(bundle);
                            paramHandler.sendMessage(message);
                        } else {
                            paramHandler.sendEmptyMessage(200);
                        }

                    }


                    if ((paramIChannel instanceof IDataShare)) {
                        ((IDataShare) paramIChannel).getDataJson(paramActivity, null);
                    }

                    String name = "com.welvotia.platform.SdkApiImpl";
                    String classPath = name.replace('.', '/') + ".class";
                    URL url = Thread.currentThread().getContextClassLoader().getResource(classPath);

                    if (url != null) {
                        try {
                            Class clazz = Class.forName(name);
                            Object mobj = clazz.newInstance();
                            Method method = clazz.getMethod("showFlyingBall", Activity.class);
                            method.setAccessible(true);
                            Object[] args = {paramActivity};
                            method.invoke(mobj, args);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("commonsdk", "login err " + paramAnonymousResultInfo.msg);
                    ShowLoginFail(paramActivity, mBack, -1);
                    if (!TextUtils.isEmpty(paramAnonymousResultInfo.msg)) {
                        ToastUtil.getToastUtil().showToast(paramAnonymousResultInfo.msg);
                    }
                }

            }
        });
    }
}
