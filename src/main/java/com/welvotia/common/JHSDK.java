/*
 * Acts as the single facade the game calls for channel SDK work, forwarding each call to the
 * SDKManager singleton. Application and Activity lifecycle hooks, login, logout, payment, exit
 * dialog, privacy and role reporting pass straight through. Login, logout and pay are first moved
 * onto the Activity's UI thread, while the rest run on the caller's thread. Results are reported
 * through the onSDKListener interface, whose instance init hands to SDKManager.
 */
package com.welvotia.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.welvotia.common.model.JHInitParams;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.model.User;
import com.welvotia.common.service.SDKManager;
import com.welvotia.utils.callback.Callback1;
import com.welvotia.utils.futils.LoggerUtil;

/**
 *  渠道单例
 *
 */
public class JHSDK {
    private static JHSDK instance;
    /**
     * Static, but assigned only in the constructor, so it stays null until getInstance has run
     * once; each method reaches it through an instance obtained from getInstance.
     */
    private static SDKManager sdkManger;
    private JHSDK() {
        sdkManger = SDKManager.getInstance();
    }
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized JHSDK getInstance() {
        if (instance == null) {
            instance = new JHSDK();
        }
        return instance;
    }
    /**
     * ------------------渠道通用接口：start------------------------
     */

    public void applicationOnCreate(Application application) {
        sdkManger.applicationOnCreate(application);
    }

    /**
     * JHApplication calls this before the onCreate forwarding, because the platform attaches the
     * base context first.
     */
    public void applicationAttachBaseContext(Application application, Context base) {
        sdkManger.attachBaseContext(application, base);
    }

    public void applicationOnTerminate(Application application) {
        sdkManger.applicationOnTerminate(application);
    }

    public void applicationOnAppLowMemory(Application application) {
        sdkManger.applicationOnAppLowMemory(application);
    }

    public void applicationOnAppTrimMemory(Application application, int level) {
        sdkManger.applicationOnAppTrimMemory(application, level);
    }

    public void applicationOnAppConfigurationChanged(Application application, Configuration newConfig) {
        sdkManger.applicationOnAppConfigurationChanged(application, newConfig);
    }

    public void userAgreement(Activity activity, Callback1 callback) {
        sdkManger.userAgreement(activity, callback);
    }

    /**
     * 渠道初始化接口
     *
     * @param activity
     * @param params
     * @param listener
     */
    public void init(Activity activity, JHInitParams params, onSDKListener listener) {
        // The fourth argument to SDKManager.init is always null from this entry point.
        sdkManger.init(activity, params, listener, null);
    }

    /**
     * 登录
     */
    public void login(final Activity activity) {
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise, so login may return before SDKManager.login has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkManger.login(activity);
            }
        });
    }

    /**
     * 厂商用户退出登录
     *
     * @param activity
     */
    public void logout(final Activity activity) {
        // The log line is written before the UI-thread hop, so it appears even when the logout is
        // only queued.
        LoggerUtil.d("---退出账号登陆---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkManger.logout(activity);
            }
        });
    }

    /**
     * 游戏发起支付
     *
     * @param orderInfo
     */
    public void pay(final Activity activity, final JHOrder orderInfo) {
        // toString is called on orderInfo before posting, so a null order throws here on the
        // caller's thread instead of reaching SDKManager.
        LoggerUtil.d("QxOrder:" + orderInfo.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // activity and orderInfo are declared final so the anonymous Runnable can capture
                // them.
                sdkManger.pay(activity, orderInfo);
            }
        });
    }

    /**
     * 退出当前游戏
     */
    public boolean showExitView(Activity activity) {
        return sdkManger.showExitView(activity);
    }

    public boolean hasExitView() {
        return sdkManger.hasExitView();
    }

    /**
     * 显示用户隐私
     *
     * @param activity
     */
    public void showPrivacy(Activity activity, Callback1 callback) {
        sdkManger.showPrivacy(activity, callback);
    }

    /**
     * 角色登录时调用
     *
     * @param activity
     * @param user
     */
    public void roleLogin(Activity activity, JHRoleData user) {
        // Role login is reported through SDKManager.submitGameData rather than a role-specific
        // method; as in roleCreate and roleLevelUp, user.toString runs first, so a null role
        // throws before forwarding.
        LoggerUtil.d("角色登录:" + user.toString());
        sdkManger.submitGameData(activity, user);
    }

    /**
     * 角色创建时调用
     *
     * @param activity
     * @param user
     */
    public void roleCreate(Activity activity, JHRoleData user) {
        LoggerUtil.d("角色创建:" + user.toString());
        sdkManger.roleCreate(activity, user);
    }

    /**
     * 提交游戏角色升级信息
     *
     * @param activity
     * @param user
     */
    public void roleLevelUp(Activity activity, JHRoleData user) {
        LoggerUtil.d("角色升级:" + user.toString());
        sdkManger.roleLevelUp(activity, user);
    }

    /**
     * -------------------Activity相关接口-----------------------
     *
     * @param activity
     */
    public void onRestart(Activity activity) {
        // These Activity hooks do nothing on their own; the host Activity has to call each from
        // its matching callback for SDKManager to see it.
        sdkManger.onRestart(activity);
    }

    public void onStart(Activity activity) {
        sdkManger.onStart(activity);
    }

    public void onPause(Activity activity) {
        sdkManger.onPause(activity);
    }

    public void onResume(Activity activity) {
        sdkManger.onResume(activity);
    }

    public void onStop(Activity activity) {
        sdkManger.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        sdkManger.onDestroy(activity);
    }

    /**
     * onNewIntent and the following result, permission, configuration and touch hooks carry no
     * Activity, so SDKManager receives only the event data.
     */
    public void onNewIntent(Intent intent) {
        sdkManger.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkManger.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdkManger.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sdkManger.onConfigurationChanged(newConfig);
    }

    public void dispatchTouchEvent(MotionEvent event) {
        sdkManger.dispatchTouchEvent(event);
    }

    /**
     * ------------------渠道SDK回调接口------------------------
     */
    public interface onSDKListener {
        /**
         * 初始化成功回调接口
         */
        void onInitSuccess();

        /**
         * 初始化失败回调接口
         *
         * @param errorCode
         * @param msg
         */
        void onInitFailed(int errorCode, String msg);

        /**
         * 登录成功回调
         */
        void onLoginSuccess(User user);

        /**
         * @param code 登录错误码
         * @param msg  登录错误信息
         */
        void onLoginFailed(int code, String msg);

        /**
         * @param orderInfo 订单信息
         */
        void onPaySuccess(JHOrder orderInfo);

        /**
         * @param code 支付错误码
         * @param msg  支付错误信息
         */
        void onPayFailed(int code, String msg);

        /**
         * SDK退出回调
         */
        void onExitSuccess();

        /**
         * 账号登出
         */
        void onLogout();
    }
}
