// Stand-in for the channel's own SDK (TianYuYou sign-in and billing service), which can't be had here.
package com.tygrm.sdk.cb;

import com.tygrm.sdk.bean.TYRLoginBean;
import com.tygrm.sdk.bean.TYRPayBean;

/**
 * Main SDK listener. Codes: onInitChange 0 fail / 1 ok; onLoginChange 2 ok / 3 fail;
 * onPayResult 4 ok / 5 fail / 6 cancel / 7 unknown.
 */
public interface TYRSDKListener {
    void onInitChange(int code, String msg);

    void onLoginChange(int code, TYRLoginBean bean);

    void onSwitchAccount(TYRLoginBean bean);

    void onPayResult(int code, TYRPayBean bean);

    void onLogout();
}
