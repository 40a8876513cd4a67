/*
 * Holds session state for the game shell. The user id and the relogin flag live only in memory on
 * this instance. The game URL is read from and written to key-value storage through the model's
 * context on every call, so it is never cached in a field.
 */
package com.ixvotec.connector.model;

import com.ixvotec.connector.base.BaseMvpModel;
import com.welvotia.utils.storage.SpUtils;

public class GameInfo extends BaseMvpModel {
    private String uid;       //用户id

    /**
     * The storage key used by both getGameUrl and setGameUrl; the two must share it for a saved
     * URL to be found again.
     */
    private final String GAME_URL = "GAME_URL";        //游戏URL key
    private boolean isRelogin;        //标记是否切换了帐号


    /**
     * @return isRelogin true切换了帐号 false没有切换帐号
     */
    public boolean isRelogin() {
        return isRelogin;
    }

    public void setRelogin(boolean relogin) {
        isRelogin = relogin;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return 返回游戏url
     */
    public String getGameUrl() {
        return SpUtils.getStringValue(getContext(), GAME_URL);
    }

    /**
     * @param gameUrl 保存的游戏url
     */
    public void setGameUrl(String gameUrl) {
        SpUtils.setStringValue(getContext(), GAME_URL, gameUrl);
    }
}
