/*
 * Builds a string of the given length, drawing each character uniformly from the 62 letters and
 * digits; a length of zero or less gives an empty string.
 */
package com.jaltano.bnsmallsdk.utils;

import java.util.Random;

/**
 * 随机字符串（字母和数字）
 */
public class RandomStringUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
