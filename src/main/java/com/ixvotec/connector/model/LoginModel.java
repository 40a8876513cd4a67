/*
 * Carries login result fields from a channel, and converts a raw login JSON string into the
 * reduced JSON the game consumes. loginData is static. It parses the input, copies the fields into
 * a LoginModel, then builds a separate JSONObject with user_id, user_name, an empty ext object,
 * cp_ext, sign and timestamp, and returns that string. guid is read but not written to the output.
 * A parse failure returns null instead of throwing, so callers must check the result.
 */
package com.ixvotec.connector.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {

    /**
     * 渠道的cp_ext
     */
    private String cp_ext;
    /**
     * 平台自定义的参数
     */
    private Map<String, String> ext;
    /**
     * 是否是强制账号登录
     */
    private boolean isChangeUser;
    /**
     * 是否领取礼包
     */
    private boolean isReward;
    /**
     * 用户id
     */
    private String userId;
    /**
     * 用户名
     */
    private String userName = "";
    /**
     * 签名
     */
    private String sign;
    /**
     * 时间戳
     */
    private String timestamp;
    /**
     * guid
     */
    private String guid;
    /**
     * 渠道id
     */
    private String platformChanleId;
    /**
     * 状态码
     */
    private int statusCode;
    /**
     * 是否进行了实名认证
     */
    private boolean hasCheck;


    public String getCp_ext() {
        return cp_ext;
    }

    public void setCp_ext(String cp_ext) {
        this.cp_ext = cp_ext;
    }

    /**
     * Returns the stored map reference itself, so any change the caller makes also changes this
     * model.
     */
    public Map<String, String> getExt() {
        return ext;
    }

    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }

    public boolean isChangeUser() {
        return isChangeUser;
    }

    public void setChangeUser(boolean changeUser) {
        isChangeUser = changeUser;
    }

    public boolean isReward() {
        return isReward;
    }

    public void setReward(boolean reward) {
        isReward = reward;
    }

    public String getPlatformChanleId() {
        return platformChanleId;
    }

    public void setPlatformChanleId(String platformChanleId) {
        this.platformChanleId = platformChanleId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Example: the input {"user_id":"42","sign":"s","timestamp":"t"} returns user_id "42", sign
     * "s", timestamp "t", user_name and cp_ext as empty strings, and ext as {}.
     */
    public static String loginData(String json) {

        // Stays null unless parsing and building both finish; a JSONException skips the assignment
        // below.
        String result = null;
        try {
            // Only this constructor can throw for a malformed or non-object input.
            JSONObject jsonobj = new JSONObject(json);
            // optString returns an empty string for an absent key, so a missing field gives ""
            // here and never throws.
            String userId = jsonobj.optString("user_id");
            String sign = jsonobj.optString("sign");
            String time = jsonobj.optString("timestamp");
            String guid = jsonobj.optString("guid");
            String cp_ext = jsonobj.optString("cp_ext");
            String username = jsonobj.optString("user_name");
            String ext = jsonobj.optString("ext");


            LoginModel loginModel = new LoginModel();
            loginModel.setUserId(userId);
            loginModel.setSign(sign);
            loginModel.setTimestamp(time);
            loginModel.setGuid(guid);
            loginModel.setCp_ext(cp_ext);
            loginModel.setCp_ext(ext);
            // The model's ext is an empty mutable map, independent of the ext string read above.
            loginModel.setExt(new HashMap<>());

            JSONObject loginJson = new JSONObject();

            // The output JSON is built from the input values, not from the LoginModel filled
            // above.
            loginJson.put("user_id", userId);
            loginJson.put("user_name", username);
            // ext is always sent as an empty JSON object, whatever the input held under that key.
            loginJson.put("ext", new JSONObject());
            loginJson.put("cp_ext", jsonobj.optString("cp_ext"));
            loginJson.put("sign", jsonobj.optString("sign"));
            loginJson.put("timestamp", jsonobj.optString("timestamp"));
            result = loginJson.toString();

        } catch (JSONException e) {
            // The error is only printed, so the caller sees just the null return.
            e.printStackTrace();
        }
        // null means the input could not be parsed.
        return result;
    }
}
