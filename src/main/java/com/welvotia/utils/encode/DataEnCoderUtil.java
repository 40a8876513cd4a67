/*
 * Converts strings to and from standard Base64 of their UTF-8 bytes.
 */
package com.welvotia.utils.encode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 本地保存的订单数据编码(Base64)
 */
public class DataEnCoderUtil {

    public static String encode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String s) {
        // Malformed Base64 makes decode throw IllegalArgumentException, which reaches the caller.
        return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
