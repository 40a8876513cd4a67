// Stand-in for the channel's own SDK (TianYuYou sign-in and billing service), which can't be had here.
package com.tygrm.sdk.bean;

/**
 * Login result the stand-in SDK hands to TYRSDKListener: channel account id, session token and
 * the raw JSON the SDK made for them.
 */
public class TYRLoginBean {
    private String sID;
    private String token;
    private String rawJson;

    public TYRLoginBean(String sID, String token, String rawJson) {
        this.sID = sID;
        this.token = token;
        this.rawJson = rawJson;
    }

    public String getsID() {
        return sID;
    }

    public String getToken() {
        return token;
    }

    public String getRawJson() {
        return rawJson;
    }
}
