package com.game.cache;

public final class R {
    private R() {
    }
}
