/*
 * Each public method builds a fresh Cipher through cipher() and passes it to encode or decode, so
 * no cipher state is shared between calls. Failures never propagate to callers. A key cipher()
 * cannot use makes it return null. The null cipher then fails inside the try of encode or decode,
 * which returns an empty string, so callers see "" for any error.
 */
package com.welvotia.utils.encode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数p的加密和返回数据d的解密。
 * 通用接口: AES/ECB/PKCS5Padding；SDK接口: AES/CBC/PKCS5Padding，IV为密钥的前16字节。
 * 密钥为key的UTF-8字节(32个字符即AES-256)，密文为java.util.Base64文本。
 */
public class EncryptionUtil {

    public static String encryptSDK(String data, String key) {
        return encode(data, cipher(Cipher.ENCRYPT_MODE, key, true));
    }

    public static String decryptSDK(String data, String key) {
        return decode(data, cipher(Cipher.DECRYPT_MODE, key, true));
    }

    public static String encrypt(String data, String key) {
        return encode(data, cipher(Cipher.ENCRYPT_MODE, key, false));
    }

    public static String decrypt(String data, String key) {
        return decode(data, cipher(Cipher.DECRYPT_MODE, key, false));
    }

    private static Cipher cipher(int mode, String key, boolean sdk) {
        try {
            // AES accepts only 16, 24 or 32 key bytes; any other length, for example a
            // 20-character ASCII key, makes init throw.
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
            if (sdk) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // The IV is a copy of the key's first 16 bytes, which is the AES block size CBC
                // requires.
                cipher.init(mode, spec, new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
                return cipher;
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, spec);
            return cipher;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String encode(String data, Cipher cipher) {
        try {
            // Ciphertext is binary, so it is Base64-encoded before being returned as text.
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String decode(String data, Cipher cipher) {
        try {
            // This runs in the reverse order of encode: Base64 first, then decryption. A wrong key
            // usually fails the padding check and ends in the catch.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
