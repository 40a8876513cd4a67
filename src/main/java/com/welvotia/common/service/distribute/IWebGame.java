/*
 * Single hook that receives the game URL string as it arrived.
 */
package com.welvotia.common.service.distribute;

/**
 * 接收微端游戏地址（初始化返回的 micro.game_url）
 */
public interface IWebGame {
    void loadGame(String gameUrl);
}
