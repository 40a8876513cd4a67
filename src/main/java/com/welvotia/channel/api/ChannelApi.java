/*
 * Adapts the JHSDK channel interfaces to TYRSDK: account, payment, role-reporting and exit calls
 * become TYRSDK calls, and the single TYRSDK listener registered in init turns its numeric result
 * codes back into JHSDK listener and platform callbacks. init must come first, since it stores the
 * activity, listener and platform callback the other methods and the listener read, and login
 * waits on the flag set when initialisation succeeds. Role reports remember the latest role so the
 * exit dialog can send a final exit report. Activity and application lifecycle events are passed
 * on to TYRSDK.
 */
package com.welvotia.channel.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welvotia.common.JHSDK;
import com.welvotia.common.model.JHInitParams;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.model.User;
import com.welvotia.common.service.distribute.IActivityCycle;
import com.welvotia.common.service.distribute.IApplication;
import com.welvotia.common.service.distribute.IChannel;
import com.welvotia.common.service.distribute.IPermission;
import com.welvotia.common.service.distribute.IPlatformCallback;
import com.welvotia.common.service.distribute.IRoleDataAnaly;
import com.welvotia.common.service.distribute.ISecret;
import com.welvotia.utils.callback.Callback1;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.futils.StringUtils;
import com.welvotia.utils.httpdns.HttpsRequest;
import com.welvotia.utils.httpdns.ResultInfo;
import com.tygrm.sdk.bean.TYRLoginBean;
import com.tygrm.sdk.bean.TYRPayBean;
import com.tygrm.sdk.bean.TYRPayGameParams;
import com.tygrm.sdk.bean.TYRUploadInfo;
import com.tygrm.sdk.cb.ITYRBackCallBack;
import com.tygrm.sdk.cb.TYRSDKListener;
import com.tygrm.sdk.constan.UserUploadType;
import com.tygrm.sdk.core.TYRSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelApi implements IChannel,
        IRoleDataAnaly,
        ISecret,
        IActivityCycle,
        IApplication,
        IPermission {

    /**
     * Latest role given to submitGameData, roleCreate or roleLevelUpdate; while it is null the
     * exit dialog sends no exit report.
     */
    private JHRoleData mRoleData;
    /**
     * Set together with inited when TYRSDK reports code 1, after which init skips a second
     * TYRInit.
     */
    private boolean init_suc;
    /**
     * Replaced by every init call; the exit flow and the forwarded configuration, result, intent
     * and permission events use this stored activity.
     */
    private Activity mActivity;
    /**
     * Read by login, which keeps deferring itself until this becomes true.
     */
    private boolean inited = false;
    private JHSDK.onSDKListener mBack;
    /**
     * Sent as "openid" by getOrderId; while it is null, JSONObject.put removes the key, so extInfo
     * goes out empty.
     */
    String openId;
    /**
     * User id from the last successful login, passed as both ids to onLoginSuccess.
     */
    String sdkuid;
    IPlatformCallback implCallback;

    @Override
    public void initBeforeSDK(Activity activity, Callback1 callback) {
        LoggerUtil.d("tianyuyou init bf");
        // Reports true at once without any channel setup.
        callback.onCallBack(true);
    }

    @Override
    public void init(Activity activity, JHInitParams gameInfo, JHSDK.onSDKListener listener, IPlatformCallback callback) {
        // These three fields are replaced even when init returns early below, and the listener
        // registered on the first call reads them as fields, so later callbacks reach the newest
        // listener and platform callback.
        this.mBack = listener;
        this.implCallback = callback;
        this.mActivity = activity;
        if (init_suc) {
            return;
        }
        LoggerUtil.d("tianyuyou init");
        // TYRSDK receives the activity's onCreate before TYRInit is called with the same activity.
        TYRSDK.getInstance().onCreate(this.mActivity);
        TYRSDK.getInstance().TYRInit(mActivity, new TYRSDKListener() {
            @Override
            public void onInitChange(int code, String msg) {
                LoggerUtil.d("tianyuyou init callback " + code + " " + msg);
                // Only codes 0 and 1 are acted on. After code 0 both flags stay false, so a later
                // init call runs TYRInit again.
                switch (code) {
                    case 0://初始化失败回调
                        mBack.onInitFailed(-1, "初始化失败");
                        break;
                    case 1://初始化成功回调
                        init_suc = true;
                        inited = true;
                        mBack.onInitSuccess();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLoginChange(int code, TYRLoginBean loginBean) {
                switch (code) {
                    case 2:// 登录成功回调
                        LoggerUtil.d("tianyuyou login success ");
                        sdkuid = loginBean.getsID();
                        JSONObject loginInfo = new JSONObject();
                        // Any exception while building loginInfo or inside onLoginSuccess is
                        // caught and only printed, so that login produces neither a success nor a
                        // failure callback.
                        try {

                            // 获取token
                            loginInfo.put("mbToken", loginBean.getToken());
                            // 获取Json数据
                            loginInfo.put("rawJson", loginBean.getRawJson());
                            // 设置mbUserId
                            loginInfo.put("mbUserId", sdkuid);
                            implCallback.onLoginSuccess(sdkuid, sdkuid, loginInfo, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:// 登录失败回调
                        LoggerUtil.d("tianyuyou login failed " + code);
                        implCallback.onLoginFail(-1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSwitchAccount(TYRLoginBean loginBean) {
                // A null bean marks a logout and a non-null one an account switch, but the
                // difference only shows in the log.
                if (loginBean == null) {
                    LoggerUtil.d("tianyuyou onSwitchAccount 注销");
                } else {
                    LoggerUtil.d("tianyuyou onSwitchAccount 切换");
                }
                //切换账号时也走登出回调
                mBack.onLogout();
            }

            @Override
            public void onPayResult(int code, TYRPayBean payBean) {
                // Payment results, codes 4 to 7, are only logged; nothing is passed to mBack or
                // implCallback.
                switch (code) {
                    case 4:// 支付成功回调
                        LoggerUtil.d("tianyuyou pay success ");
                        break;
                    case 5:// 支付失败回调
                        // Code 5 reads payBean, so a failure result relies on a non-null bean.
                        LoggerUtil.d("tianyuyou pay failed " + payBean.getMsg());
                        break;
                    case 6: // 支付取消回调
                        LoggerUtil.d("tianyuyou pay cancel ");
                        break;
                    case 7://支付结果未知
                        LoggerUtil.d("tianyuyou pay unknown ");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLogout() {
                LoggerUtil.d("tianyuyou logout success ");
                mBack.onLogout();
            }
        });
    }

    /**
     * Returns an application meta-data value as a string, caching the whole bundle in the static
     * metaData after the first lookup that finds one. Values of any type go through string
     * concatenation, so an integer entry 10 gives "10" and an absent key gives "null". With no
     * meta-data in the manifest nothing is cached, the lookup repeats on each call and "" is
     * returned; a failed package lookup also gives "".
     */
    public static String getMetaMsg(Context context, String key) {
        // Once the bundle is cached, the context argument is not used.
        if (metaData != null) {
            return metaData.get(key) + "";
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            metaData = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : metaData.get(key) + "";
        } catch (PackageManager.NameNotFoundException e) {
            LoggerUtil.d(e);
        }
        return "";
    }

    /**
     * Shared by all instances and filled lazily by getMetaMsg.
     */
    static Bundle metaData;

    @Override
    public void login(final Activity activity) {
        LoggerUtil.d("tianyuyou login");
        // Until inited is true, a new Handler on the calling thread's looper re-runs login every
        // 500 ms with no retry limit, so the caller must be on a looper thread such as the main
        // thread.
        if (inited) {
            TYRSDK.getInstance().login();
        } else {
            //sdk未初始化完成时延迟重试登录
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    login(activity);
                }
            }, 500);
        }
    }

    @Override
    public void logout(Activity activity) {
        TYRSDK.getInstance().setGameLogOut(null);
    }

    @Override
    public boolean hasExitView() {
        // Tells the caller that exit is handled here through showExitView.
        return true;
    }

    @Override
    public boolean showExitView(Activity activity) {
        LoggerUtil.d("tianyuyou exit");
        // A synthetic Back key-down is passed to TYRSDK with the stored mActivity, and TYRSDK
        // chooses the exit path through one of the two callbacks.
        TYRSDK.getInstance().onKeyDown(mActivity, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), new ITYRBackCallBack() {
            @Override
            public void onChannelExcit() {
                // Channel-side exit: the activity is finished and the process killed with no game
                // confirmation.
                mActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onGameExcit() {
                // Game-side exit: the game shows its own confirmation dialog first.
                new AlertDialog.Builder(mActivity).setTitle("确定要退出吗").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sends an exit report for the last known role before the process is
                        // killed.
                        if (mRoleData != null) {
                            uploadRole(mRoleData, UserUploadType.EXIT);
                        }
                        mActivity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        // Returns true whichever exit path TYRSDK takes.
        return true;
    }

    @Override
    public boolean isNeedChargeSign() {
        return true;
    }

    @Override
    public void submitGameData(Activity activity, JHRoleData data) {
        LoggerUtil.d("tianyuyou submitGameData:");
        mRoleData = data;
        uploadRole(data, UserUploadType.JOIN_SERVER);
    }

    @Override
    public void roleCreate(Activity activity, JHRoleData data) {
        LoggerUtil.d("tianyuyou roleCreate:");
        mRoleData = data;
        uploadRole(data, UserUploadType.CREATE_ROLE);
    }

    @Override
    public void roleLevelUpdate(Activity activity, JHRoleData data) {
        LoggerUtil.d("tianyuyou roleLevelUpdate:");
        mRoleData = data;
        uploadRole(data, UserUploadType.UPGRADE);
    }

    /**
     * Copies the role into TYRSDK's upload info and reports it with the given type. An empty money
     * value becomes "0", an empty VIP level "1" and an empty guild name a fixed default; the whole
     * role is also attached through toString.
     */
    private void uploadRole(JHRoleData data, UserUploadType type) {
        TYRUploadInfo roleInfo = new TYRUploadInfo();
        roleInfo.setRoleid(data.getRoleId());
        roleInfo.setRolename(data.getRoleName());
        roleInfo.setRolelevel(data.getRoleLevel());
        roleInfo.setZoneid(data.getServceId());
        roleInfo.setZonename(data.getServceName());
        roleInfo.setBalance(StringUtils.isEmpty(data.getUserMoney()) ? "0" : data.getUserMoney());
        roleInfo.setVip(StringUtils.isEmpty(data.getVipLevel()) ? "1" : data.getVipLevel());
        roleInfo.setPartyname(StringUtils.isEmpty(data.getPartyname()) ? "无帮派" : data.getPartyname());
        roleInfo.setAttach(data.toString());
        roleInfo.setType(type);//UserUploadType.JOIN_SERVER 进入游戏 UserUploadType.UPGRADE 角色升级 UserUploadType.CREATE_ROLE 创建角色 UserUploadType.EXIT 退出游戏
        TYRSDK.getInstance().reportedRoleInfo(roleInfo);
    }

    @Override
    public void pay(Activity activity, JHOrder orderInfo) {
        TYRSDK.getInstance().pay(createPayReq(activity, orderInfo));
    }


    private TYRPayGameParams createPayReq(Activity activity, JHOrder orderInfo) {
        String ext = "";
        try {
            // The order's ext is parsed as JSON and its "attach" value becomes the order number
            // sent to TYRSDK; if parsing fails or "attach" is absent, the JSONException is printed
            // and ext stays "".
            JSONObject object = new JSONObject(orderInfo.getExt());
            ext = object.getString("attach");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoggerUtil.d("tianyuyou pay " + ext);
        String des = orderInfo.getDes();
        if (TextUtils.isEmpty(des)) {
            // Amount is in cents. Example: rate 10 and amount 600 give "60" followed by the product name.
            des = orderInfo.getRate() * orderInfo.getAmount() / 100 + orderInfo.getProductName();
        }
        TYRPayGameParams payParams = new TYRPayGameParams();
        payParams.setRoleid(orderInfo.getRoleId());
        payParams.setCporder_sn(ext);
        // The cent amount is divided by 100.0, so 600 is sent as 6.0 and 199 as 1.99.
        payParams.setAmount(orderInfo.getAmount() / 100.0);
        payParams.setProduct_name(orderInfo.getProductName());
        payParams.setBuyNum(1);//默认为1
        // Same defaults as uploadRole: an empty coin value becomes "0" and an empty VIP level "1".
        payParams.setCoinNum(StringUtils.isEmpty(orderInfo.getLastMoney()) ? "0" : orderInfo.getLastMoney());
        payParams.setProduct_id(orderInfo.getProductId());
        payParams.setProduct_des(des);
        payParams.setRoleLevel(orderInfo.getRoleLevel());
        payParams.setRolename(orderInfo.getRoleName());
        payParams.setServerId(orderInfo.getServerId());
        payParams.setServerName(orderInfo.getServerName());
        payParams.setVip(StringUtils.isEmpty(orderInfo.getVipLevel()) ? "1" : orderInfo.getVipLevel());
        return payParams;
    }

    @Override
    public void getOrderId(JHOrder order, Activity activity, final HttpsRequest.ResultInfoCallBack resultInfoCallBack) {
        try {
            JSONObject extInfo = new JSONObject();
            extInfo.put("openid", openId);
            // The platform callback creates the order and its result is relayed unchanged; if
            // anything throws before that, the exception is printed and resultInfoCallBack is
            // never called.
            implCallback.getOrderId(extInfo, order, new HttpsRequest.ResultInfoCallBack() {
                @Override
                public void onFinish(ResultInfo info) {
                    resultInfoCallBack.onFinish(info);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getUserId() {
        // Taken from the shared User singleton, not from sdkuid.
        return User.getInstance().userId;
    }

    @Override
    public String getPlatformName() {
        return "tianyuyou";
    }

    @Override
    public String getPlatformVersion() {
        return "5.2.7";
    }

    @Override
    public void setDebug(boolean isDebug) {

    }

    @Override
    public void onDestroy(Activity activity) {
        TYRSDK.getInstance().onDestroy(activity);
    }

    @Override
    public void onStart(Activity activity) {
        TYRSDK.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        TYRSDK.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        TYRSDK.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        TYRSDK.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        TYRSDK.getInstance().onStop(activity);
    }

    /**
     * This method and onActivityResult, onNewIntent and onRequestPermissionsResult pass mActivity
     * from init, so they need init to have run first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TYRSDK.getInstance().onConfigurationChanged(newConfig, mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TYRSDK.getInstance().onActivityResult(requestCode, resultCode, data, mActivity);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        TYRSDK.getInstance().onNewIntent(newIntent, mActivity);
    }

    /**
     * Application hooks go straight to TYRSDK; the low-memory, trim-memory and touch hooks do
     * nothing.
     */
    @Override
    public void applicationOnCreate(Application application) {
        TYRSDK.getInstance().onAppCreate(application);
    }

    @Override
    public void attachBaseContext(Application application, Context base) {
        TYRSDK.getInstance().onAppAttachBaseContext(application, base);
    }

    @Override
    public void applicationOnTerminate(Application application) {
        TYRSDK.getInstance().onTerminate(application);
    }

    @Override
    public void applicationOnAppConfigurationChanged(Application application, Configuration newConfig) {
        TYRSDK.getInstance().onAppConfigurationChanged(application, newConfig);
    }

    @Override
    public void applicationOnAppLowMemory(Application application) {

    }

    @Override
    public void applicationOnAppTrimMemory(Application application, int level) {

    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TYRSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, mActivity);
    }

    /**
     * Neither the privacy hook nor the agreement hook shows anything or calls callback1.
     */
    @Override
    public void showPrivacy(Activity activity, Callback1 callback1) {
    }

    @Override
    public void onUserAgreement(Activity activity, Callback1 callback1) {

    }
}
