/*
 * Hashes strings with MD5, derives keys by taking every other character of a string, and makes
 * six-digit random numbers.
 */
package com.welvotia.utils.encode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 请求签名用的摘要和密钥生成
 */
public class EncoderUtil {

    /**
     * MD5，32位小写十六进制
     */
    public static String encodeByMD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The mask makes the byte unsigned so %02x prints exactly two digits: byte -1
                // gives "ff" and 10 gives "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * SDK接口密钥：取奇数位置的字符
     */
    public static String getSDKEvenStr(String s) {
        StringBuilder builder = new StringBuilder();
        // Takes indexes 1, 3 and 5 onward: "abcdef" gives "bdf", and a one-character string gives
        // "".
        for (int i = 1; i < s.length(); i += 2) {
            builder.append(s.charAt(i));
        }
        return builder.toString();
    }

    /**
     * 通用接口密钥：取偶数位置的字符
     */
    public static String getEvenStr(String s) {
        StringBuilder builder = new StringBuilder();
        // Takes indexes 0, 2 and 4 onward: "abcdef" gives "ace".
        for (int i = 0; i < s.length(); i += 2) {
            builder.append(s.charAt(i));
        }
        return builder.toString();
    }

    /**
     * 6位随机数字
     */
    public static String ranNumber() {
        // nextInt(900000) returns 0 to 899999, so the result spans 100000 to 999999 and always has
        // six digits.
        return String.valueOf(100000 + new Random().nextInt(900000));
    }
}
