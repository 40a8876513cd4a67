// Stand-in for the channel's own SDK (TianYuYou sign-in and billing service), which can't be had here.
package com.tygrm.sdk.bean;

/**
 * Pay result the stand-in SDK hands to TYRSDKListener.onPayResult.
 */
public class TYRPayBean {
    private String msg;

    public TYRPayBean(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
