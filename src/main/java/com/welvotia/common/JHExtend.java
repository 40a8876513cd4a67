/*
 * Exposes channel-specific extension features through one entry point keyed by integer type codes.
 * A caller takes the lazily created singleton, picks one of the int constants and calls
 * callFunctionWithParamsCallBack. That method hands a few codes to SDKManager and reports every
 * other code as a failure through ExtendCallBack. The varargs parameters are accepted but never
 * read by the dispatcher.
 */
package com.welvotia.common;

import android.app.Activity;

import com.welvotia.common.service.SDKManager;
import com.welvotia.utils.callback.Callback1;

/**
 *  渠道扩展方法统一接口
 *
 */

public class JHExtend {

    private static JHExtend instance;

    private JHExtend() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static JHExtend getInstance() {
        if (instance == null) {
            instance = new JHExtend();
        }

        return instance;
    }

    /**
     * Both methods take varargs; this class calls onSuccess with no arguments and onFailed with a
     * single message string.
     */
    public interface ExtendCallBack {
        void onSuccess(Object... params);

        void onFailed(Object... params);
    }

    /**
     * 默认值
     */
    public final int UNDEFIEND = 0x00000000;

    /**
     * 切换参数地址
     */
    public final int SWITCH_PARAMS_DEBUG = 0x00000001;

    /**
     * 显示隐私协议信息
     */
    public final int SHOW_PRIVACY = 0x00000002;

    /**
     * 显示用户协议信息
     */
    public final int USER_AGREEMENT = 0x00000003;
    /**
     * 进入论坛
     */
    public final int ENTER_BBS = 0x00000065;

    /**
     * 进入指定平台
     */
    public final int ENTER_PLATFORM = 0x00000066;

    /**
     * 显示工具栏
     */
    public final int SHOW_TOOLBAR = 0x00000067;

    /**
     * 隐藏工具栏
     */
    public final int HIDE_TOOLBAR = 0x00000068;

    /**
     * 显示实名制界面
     */
    public final int REAL_NAME_REGISTER = 0x00000069;

    /**
     * 防沉迷查询
     */
    public final int ANTI_ADDICTION_QUERY = 0x0000006A;

    /**
     * 切换账号
     */
    public final int SWITCH_ACCOUNT = 0x0000006B;

    /*
     * 用户分享
     * */
    public final int SHARE = 0x0000006C;

    /**
     * 用户自定义
     */
    public final int CUSTOM = 0x0000006D;



    /**
     * Splash
     */
    public final int SPLASH = 0x00000078;

    /**
     * WebJS.onResume()
     */
    public final int WEBJS_ONRESUME_TIMERS = 0x000000C8;

    /**
     * 打开微信客服-客服小程序
     */
    public final int OpenCustomerServiceMiniProgram = 0x000000C9;

    /**
     * 通过此方法回调 渠道所有的扩展方法 及其对应回调
     * @param activity Context 授权与非授权Activity
     * @param type int 渠道特有字段
     * @param callback 回调
     * @param objects 参数列表
     */
    public void callFunctionWithParamsCallBack(Activity activity, int type, final ExtendCallBack callback, Object... objects) {

        // Codes are compared with this object's instance constants, and only SWITCH_PARAMS_DEBUG,
        // SHOW_PRIVACY, USER_AGREEMENT and OpenCustomerServiceMiniProgram have branches, so for
        // example ENTER_BBS (0x65) falls through to the final else.
        if (type == SWITCH_PARAMS_DEBUG) {
            // No callback is invoked on this path, nor on the customer-service branch, so the
            // caller gets no completion signal for either.
            SDKManager.getInstance().go2SwitchEnvironment(activity);

        } else if (type == SHOW_PRIVACY) {
            SDKManager.getInstance().showPrivacy(activity, new Callback1() {
                @Override
                public void onCallBack(Object o) {
                    // The callback may be null; the object SDKManager passes back is ignored and
                    // only success is reported.
                    if (null != callback) {
                        callback.onSuccess();
                    }
                }
            });

        } else if (type == USER_AGREEMENT) {
            SDKManager.getInstance().userAgreement(activity, new Callback1() {
                @Override
                public void onCallBack(Object o) {
                    if (null != callback) {
                        callback.onSuccess();
                    }
                }
            });

        } else if (type == OpenCustomerServiceMiniProgram) {
            SDKManager.getInstance().openCustomerServiceMiniProgram(activity);

        } else {
            if (null != callback) {
                callback.onFailed("此渠道不支持功能");
            }
        }
    }

    /**
     * Returns false for any type.
     */
    public boolean isFunctionSupported(int type) {
        return false;
    }

}
