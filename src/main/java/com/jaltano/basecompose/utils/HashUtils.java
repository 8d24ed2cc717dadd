package com.jaltano.basecompose.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * MD5 of UTF-8 text (as hex or raw bytes) and lookups in the SDK's parameter maps.
 */
public class HashUtils {

    /**
     * 32 lower-case hex chars of MD5(UTF-8 bytes of str); "" for null.
     */
    public static String md5(String str) {
        if (str == null) {
            return "";
        }
        byte[] digest = md516(str);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest) {
            // High nibble first, two chars per byte. 0x0a gives "0a", keeping 32 chars with
            // leading zeros.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * The 16 raw bytes of MD5(UTF-8 bytes of str); an empty array for null.
     */
    public static byte[] md516(String str) {
        if (str == null) {
            return new byte[0];
        }
        try {
            // Every Java platform must provide MD5, so the catch is not expected to run.
            return MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean hasKey(HashMap<String, Object> map, String key) {
        // Also true for a key mapped to null.
        return map != null && map.containsKey(key);
    }

    /**
     * The value under key as text; "" when the map, the key or the value is missing.
     */
    public static String getHashStrValue(HashMap<String, Object> map, String key) {
        if (map == null || !map.containsKey(key)) {
            return "";
        }
        Object value = map.get(key);
        // Non-strings are turned into text, e.g. Integer 5 gives "5".
        return value == null ? "" : String.valueOf(value);
    }
}
