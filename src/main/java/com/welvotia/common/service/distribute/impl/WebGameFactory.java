/*
 * Holds at most one object, stored under the IWebGame key and only if it implements IWebGame. A
 * later registration replaces the earlier one, and any other object is ignored.
 */
package com.welvotia.common.service.distribute.impl;

import com.welvotia.common.service.distribute.IWebGame;

import java.util.HashMap;
import java.util.Map;

public class WebGameFactory {
    private static final Map<Class<?>, Object> channels = new HashMap<>();

    public static void registerWebGame(Object webGame) {
        if (webGame instanceof IWebGame) {
            channels.put(IWebGame.class, webGame);
        }
    }

    /**
     * Returns null for any key other than IWebGame, or before anything is registered.
     */
    public static <T> T getChannel(Class<T> interfaceName) {
        Object channel = channels.get(interfaceName);
        if (channel == null) {
            return null;
        }
        return interfaceName.cast(channel);
    }
}
