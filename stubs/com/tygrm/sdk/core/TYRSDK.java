// Stand-in for the channel's own SDK (TianYuYou sign-in and billing service), which can't be had here.
// Plain stand-in: signs in a local account kept on the device, answers pay requests as unpaid unless
// a test has called setPayResult(true), and keeps the role reports and lifecycle calls it gets.
package com.tygrm.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.tygrm.sdk.bean.TYRLoginBean;
import com.tygrm.sdk.bean.TYRPayBean;
import com.tygrm.sdk.bean.TYRPayGameParams;
import com.tygrm.sdk.bean.TYRUploadInfo;
import com.tygrm.sdk.cb.ITYRBackCallBack;
import com.tygrm.sdk.cb.TYRSDKListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TYRSDK {
    private static final String PREFS_NAME = "tyrsdk_local_account";
    private static final String KEY_ACCOUNT_ID = "account_id";

    private static TYRSDK instance;

    // Test hooks: what the next login / pay answers, and what the SDK was given.
    private static boolean loginFails = false;
    private static boolean payPaid = false;
    private static TYRPayGameParams lastPayParams;
    private static final List<TYRUploadInfo> reportedRoleInfos = new ArrayList<>();
    /** Names of the lifecycle calls the SDK got, in order. */
    private static final List<String> lifecycleCalls = new ArrayList<>();

    private Activity mActivity;
    private TYRSDKListener mListener;

    public static TYRSDK getInstance() {
        if (instance == null) {
            instance = new TYRSDK();
        }
        return instance;
    }

    /** Test hook: makes the following logins fail (code 3). */
    public static void setLoginFails(boolean fails) {
        loginFails = fails;
    }

    /** Test hook: makes the following pay requests succeed (code 4) instead of unpaid (code 5). */
    public static void setPayResult(boolean paid) {
        payPaid = paid;
    }

    public static TYRPayGameParams getLastPayParams() {
        return lastPayParams;
    }

    public static List<TYRUploadInfo> getReportedRoleInfos() {
        synchronized (reportedRoleInfos) {
            return new ArrayList<>(reportedRoleInfos);
        }
    }

    public static List<String> getLifecycleCalls() {
        synchronized (lifecycleCalls) {
            return new ArrayList<>(lifecycleCalls);
        }
    }

    private static void called(String name) {
        synchronized (lifecycleCalls) {
            lifecycleCalls.add(name);
        }
    }

    /** Test hook: back to the default answers and nothing recorded (the listener is kept). */
    public static void reset() {
        loginFails = false;
        payPaid = false;
        lastPayParams = null;
        synchronized (reportedRoleInfos) {
            reportedRoleInfos.clear();
        }
        synchronized (lifecycleCalls) {
            lifecycleCalls.clear();
        }
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void TYRInit(Activity activity, TYRSDKListener listener) {
        mActivity = activity;
        mListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onInitChange(1, "初始化成功");
            }
        });
    }

    public void login() {
        if (mListener == null) {
            return;
        }
        final TYRSDKListener listener = mListener;
        if (loginFails) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoginChange(3, null);
                }
            });
            return;
        }
        SharedPreferences sp = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String accountId = sp.getString(KEY_ACCOUNT_ID, "");
        if (accountId.isEmpty()) {
            accountId = "ty" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            sp.edit().putString(KEY_ACCOUNT_ID, accountId).commit();
        }
        String token = UUID.randomUUID().toString();
        JSONObject raw = new JSONObject();
        try {
            raw.put("id", accountId);
            raw.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final TYRLoginBean bean = new TYRLoginBean(accountId, token, raw.toString());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginChange(2, bean);
            }
        });
    }

    public void setGameLogOut(Object callback) {
        if (mListener == null) {
            return;
        }
        final TYRSDKListener listener = mListener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLogout();
            }
        });
    }

    public void onKeyDown(Activity activity, int keyCode, KeyEvent event, ITYRBackCallBack callBack) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The stand-in has no exit screen of its own: the game shows its confirmation.
            callBack.onGameExcit();
        }
    }

    public void reportedRoleInfo(TYRUploadInfo info) {
        synchronized (reportedRoleInfos) {
            reportedRoleInfos.add(info);
        }
    }

    public void pay(TYRPayGameParams params) {
        lastPayParams = params;
        if (mListener == null) {
            return;
        }
        final TYRSDKListener listener = mListener;
        final boolean paid = payPaid;
        post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPayResult(4, new TYRPayBean("支付成功"));
                } else {
                    listener.onPayResult(5, new TYRPayBean("未支付"));
                }
            }
        });
    }

    public void onAppCreate(Application application) {
        called("onAppCreate");
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        called("onAppAttachBaseContext");
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        called("onAppConfigurationChanged");
    }

    public void onTerminate(Application application) {
        called("onTerminate");
    }

    public void onCreate(Activity activity) {
        called("onCreate");
    }

    public void onDestroy(Activity activity) {
        called("onDestroy");
    }

    public void onStart(Activity activity) {
        called("onStart");
    }

    public void onRestart(Activity activity) {
        called("onRestart");
    }

    public void onResume(Activity activity) {
        called("onResume");
    }

    public void onPause(Activity activity) {
        called("onPause");
    }

    public void onStop(Activity activity) {
        called("onStop");
    }

    public void onConfigurationChanged(Configuration newConfig, Activity activity) {
        called("onConfigurationChanged");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        called("onActivityResult");
    }

    public void onNewIntent(Intent intent, Activity activity) {
        called("onNewIntent");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        called("onRequestPermissionsResult");
    }
}
