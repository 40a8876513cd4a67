package com.dalvotor.utils;

public final class R {

    public static final class string {
        public static final int app_name = 0x7f080000;

        private string() {}
    }

    private R() {}
}
