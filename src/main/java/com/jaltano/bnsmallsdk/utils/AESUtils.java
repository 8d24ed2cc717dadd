/*
 * Encrypts text with AES under a key the caller passes, but decrypts under the secret held by
 * BnSmallManager, so decode only reverses encode when that secret was the key used. Both build the
 * key through getKey. A key whose UTF-8 length is not 16, 24 or 32 bytes makes cipher.init throw.
 * That exception, like one from bad Base64 or bad padding, propagates to the caller.
 */
package com.jaltano.bnsmallsdk.utils;

import android.util.Base64;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密钥为应用secret（LR_SMALL_SECRET，16个字符）的UTF-8字节，密文为Base64(NO_WRAP)文本。
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 加密
     */
    public static String encode(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
        byte[] result = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * 用应用secret解密
     */
    public static String decode(String content) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(BnSmallManager.getInstance().getSecret()));
        byte[] result = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
        return new String(result, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec getKey(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
