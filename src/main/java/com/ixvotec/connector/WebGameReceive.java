/*
 * Keeps the game URL in a lazily created process-wide singleton: loadGame stores it and getGameUrl
 * returns it, null until loadGame first runs.
 */
package com.ixvotec.connector;

import com.welvotia.common.service.distribute.IWebGame;

public class WebGameReceive implements IWebGame {
    private static WebGameReceive instance;
    private String mGameUrl;
    public static synchronized WebGameReceive getInstance() {
        if(instance == null){
            instance = new WebGameReceive();
        }
        return instance;
    }

    @Override
    public void loadGame(String gameUrl) {
        this.mGameUrl = gameUrl;
    }

    public String getGameUrl(){
        return mGameUrl;
    }
}
