/*
 * Runs bytes through the RC4 keystream; XOR with the same keystream undoes itself, so the one
 * private rc4 routine serves both directions. encode_RC4 turns text into UTF-8 bytes, runs rc4 and
 * Base64-encodes; decode_RC4 Base64-decodes and hands the bytes to decry_RC4, which runs rc4 and
 * reads UTF-8. Every call rebuilds the state from the key, so calls share nothing.
 */
package com.jaltano.bnsmallsdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * RC4流加密，密钥为key的UTF-8字节；文本形式为Base64(NO_WRAP)。
 * 数据为空或密钥为空时返回null。
 */
public class RC4 {

    /**
     * 加密明文，返回Base64文本
     */
    public static String encode_RC4(String data, String key) {
        // An empty but non-null data string passes this check and comes back as an empty string;
        // an empty key is refused because rc4 divides by its byte length in i % k.length.
        if (data == null || TextUtils.isEmpty(key)) {
            return null;
        }
        byte[] result = rc4(data.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * 解密encode_RC4得到的Base64文本
     */
    public static String decode_RC4(String data, String key) {
        if (data == null || TextUtils.isEmpty(key)) {
            return null;
        }
        return decry_RC4(Base64.decode(data, Base64.NO_WRAP), key);
    }

    /**
     * 解密字节，返回UTF-8文字
     */
    public static String decry_RC4(byte[] data, String key) {
        if (data == null || TextUtils.isEmpty(key)) {
            return null;
        }
        return new String(rc4(data, key), StandardCharsets.UTF_8);
    }

    private static byte[] rc4(byte[] input, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[input.length];
        int x = 0;
        int y = 0;
        for (int n = 0; n < input.length; n++) {
            x = (x + 1) & 0xff;
            y = (y + s[x]) & 0xff;
            int t = s[x];
            s[x] = s[y];
            s[y] = t;
            out[n] = (byte) (input[n] ^ s[(s[x] + s[y]) & 0xff]);
        }
        return out;
    }
}
