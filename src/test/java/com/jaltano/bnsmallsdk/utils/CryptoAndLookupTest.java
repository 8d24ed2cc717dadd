/*
 * Checks the SDK's request protocol against values computed here with the JDK alone: the MD5 sign,
 * AES with the manifest secret, and RC4 against a fixed vector. It also checks that UIManager
 * finds text, layout and id resources by name, and how JsonUtils.toJson handles a class Gson
 * rejects. Robolectric supplies the application and its manifest, so setDataFromManifest has to
 * succeed before getSign and AESUtils can use the secret.
 */
package com.jaltano.bnsmallsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.R;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The sign, RC4 and AES protocol with known vectors, and resource lookup by name. */
@RunWith(RobolectricTestRunner.class)
public class CryptoAndLookupTest {

    private static final String SECRET = "a1i7z9g9m8a1f3s3"; // LR_SMALL_SECRET in the manifest

    @Test
    public void signAndAesUseTheManifestSecret() throws Exception {
        // the manifest application ran applicationCreate; the SDK's init reads the manifest data like this
        assertTrue(BnSmallManager.getInstance().setDataFromManifest(RuntimeEnvironment.getApplication()));
        assertEquals(SECRET, BnSmallManager.getInstance().getSecret());

        HashMap<String, Object> params = new HashMap<>();
        params.put("time", 2);
        params.put("app_id", "1");
        // Expected sign: the keys in sorted order, so app_id comes before time whatever the map
        // order is. Each pair is written key^value with no separator between pairs, then the
        // secret is appended.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("app_id^1time^2" + SECRET).getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zero nibbles, so the digest always gives 32 hex characters.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), BaseModel.getSign(params));

        // The non-ASCII characters check that both sides encode UTF-8 bytes.
        String plain = "{\"uid\":\"u1\",\"名\":\"值\"}";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The 16-character secret gives a 16-byte AES-128 key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "AES"));
        String expected = Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, AESUtils.encode(plain, SECRET));
        // decode gets no key, yet it must give back plain, so it decrypts with this same secret.
        assertEquals(plain, AESUtils.decode(expected));
    }

    @Test
    public void rc4MatchesTheKnownVectorAndRoundTrips() {
        String text = RC4.encode_RC4("Plaintext", "Key");
        // The 9 bytes, one per plaintext letter, are shown as 18 hex digits; %018x restores a
        // leading zero byte that BigInteger would drop.
        assertEquals("bbf316e8d940af0ad3", String.format("%018x", new BigInteger(1, Base64.getDecoder().decode(text))));
        assertEquals("Plaintext", RC4.decode_RC4(text, "Key"));
        // decry_RC4 takes raw bytes rather than Base64 text, so the output is decoded first.
        assertEquals("存档 data", RC4.decry_RC4(Base64.getDecoder().decode(RC4.encode_RC4("存档 data", "密钥")), "密钥"));
    }

    @Test
    public void uiManagerFindsResourcesByName() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("SDK未初始化", UIManager.getText(BnR.string.bn_tips_no_init));
        assertEquals(R.layout.qdbn_view_videoad_download, UIManager.getLayout(app, BnR.layout.bn_view_videoad_download));
        assertEquals(R.id.bn_iv_icon, UIManager.getID(app, BnR.id.bn_iv_icon));
        // Guards against both values being 0, which would let the assertion above pass for a name
        // that was not found.
        assertNotEquals(0, R.id.bn_iv_icon);
        // An unknown name gives an empty string for text and 0 for a layout, not an exception.
        assertEquals("", UIManager.getText("qdbn_no_such_text"));
        assertEquals(0, UIManager.getLayout(app, "qdbn_no_such_layout"));
    }

    static class Named { String name = "a"; }
    /**
     * Renamed shadows name, so the class declares that field name twice.
     */
    static class Renamed extends Named { String name = "b"; }

    @Test
    public void toJsonFallsBackToOrgJsonWhereGsonCannotWrite() {
        // Gson refuses a class that declares the same field name twice
        assertEquals("[\"x\",null]", JsonUtils.toJson(Arrays.asList("x", new Renamed())));
        assertNull(JsonUtils.toJson(new Renamed()));
    }
}
