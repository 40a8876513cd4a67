// Stand-in for the channel's own SDK (TianYuYou sign-in and billing service), which can't be had here.
package com.tygrm.sdk.cb;

/**
 * Back-key callback of TYRSDK.onKeyDown: onChannelExcit when the channel exits by itself,
 * onGameExcit when the game must show its own exit confirmation.
 */
public interface ITYRBackCallBack {
    void onChannelExcit();

    void onGameExcit();
}
