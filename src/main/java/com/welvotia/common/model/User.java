/*
 * Login state kept in a lazily created singleton with public fields. setSessionData copies fields
 * from a login JSON, and clean resets every field. setSessionData never touches platformUserId,
 * platformChanleId, isChangeUser, statusCode, hasCheck or channelToken, so those change only by
 * direct assignment.
 */
package com.welvotia.common.model;

import org.json.JSONObject;

/**
 * 当前登录用户（单例），SDK、渠道和游戏回调共用
 */
public class User {
    public String userId;//用户id
    public String userName;//用户名
    public String sign;//登录签名
    public String timestamp;//登录时间
    public int platformChanleId;
    public String cp_ext;//透传给cp的数据
    public String isRegister;//"1"：新注册用户
    public String platformUserId;//平台（渠道）用户id
    public String sdkChannel;//游戏渠道id
    public boolean isChangeUser;//是否切换了账号
    public int statusCode;//登录状态码，0成功
    public boolean hasCheck;//是否带了登录校验数据
    public String game_id;//注册游戏id
    public String userUuid;
    public String ext;//服务器返回的渠道额外数据
    public String channelToken;//渠道access_token

    private static User instance;

    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    /**
     * 清空登录信息
     */
    public void clean() {
        // Sets Strings to null, ints to 0 and booleans to false, the same values a fresh User
        // starts with.
        userId = null;
        userName = null;
        sign = null;
        timestamp = null;
        platformChanleId = 0;
        cp_ext = null;
        isRegister = null;
        platformUserId = null;
        sdkChannel = null;
        isChangeUser = false;
        statusCode = 0;
        hasCheck = false;
        game_id = null;
        userUuid = null;
        ext = null;
        channelToken = null;
    }

    /**
     * 用登录会话数据填充用户信息，只覆盖 json 里有的字段
     */
    public void setSessionData(JSONObject json) {
        // Each key is copied only when it is present, so an absent key keeps the earlier value; a
        // null json throws NullPointerException at the first has call.
        if (json.has("user_id")) userId = json.optString("user_id");
        if (json.has("user_name")) userName = json.optString("user_name");
        if (json.has("user_uuid")) userUuid = json.optString("user_uuid");
        if (json.has("sign")) sign = json.optString("sign");
        if (json.has("timestamp")) timestamp = json.optString("timestamp");
        if (json.has("cp_ext")) cp_ext = json.optString("cp_ext");
        if (json.has("is_register")) isRegister = json.optString("is_register");
        if (json.has("sdk_channel")) sdkChannel = json.optString("sdk_channel");
        if (json.has("ext")) ext = json.optString("ext");
        if (json.has("game_id")) game_id = json.optString("game_id");
        // Runs after the game_id line, so when both keys are present reg_game_id wins:
        // {"game_id":"5","reg_game_id":"7"} leaves game_id as "7".
        if (json.has("reg_game_id")) game_id = json.optString("reg_game_id");
    }

    @Override
    public String toString() {
        // Lists all sixteen fields, and null ones print as "null".
        return "User{" +
                "userId=" + userId +
                ", userName=" + userName +
                ", sign=" + sign +
                ", timestamp=" + timestamp +
                ", platformChanleId=" + platformChanleId +
                ", cp_ext=" + cp_ext +
                ", isRegister=" + isRegister +
                ", platformUserId=" + platformUserId +
                ", sdkChannel=" + sdkChannel +
                ", isChangeUser=" + isChangeUser +
                ", statusCode=" + statusCode +
                ", hasCheck=" + hasCheck +
                ", game_id=" + game_id +
                ", userUuid=" + userUuid +
                ", ext=" + ext +
                ", channelToken=" + channelToken +
                '}';
    }
}
