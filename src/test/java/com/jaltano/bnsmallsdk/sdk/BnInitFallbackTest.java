/*
 * Tests init when the server no longer knows the app. After the permission step, a cached init
 * record is written where the SDK looks it up for the current uid, and the stub's app list is
 * cleared. Init then answers code 0 with the server's message and the app id. The share dialog and
 * the ad app id show that the SDK's init entity was taken from the cache.
 */
package com.jaltano.bnsmallsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.stub.server.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * Init refused by the server: it answers 0 and the SDK goes on with the init data cached by an earlier run.
 */
@RunWith(RobolectricTestRunner.class)
public class BnInitFallbackTest {

    @Test
    public void refusedInitAnswersZeroAndUsesTheCachedInitData() throws Exception {
        BackendStub stub = Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Results permission = new Results();
        BnQdSDK.getInstance().onRequestRunPermission(activity, null, permission);
        permission.await(1);
        // what an earlier run of the game left: its init data, cached per uid
        File cache = new File(activity.getExternalFilesDir("userinfo"), HashUtils.md5(BnSmallManager.getInstance().getUid()));
        Files.write(cache.toPath(), ("{\"adcsj_appid\":\"5000009\",\"wxshare_appid\":\"wx_cached\",\"qqshare_appid\":\"\","
                + "\"real_name\":{\"state\":0,\"is_realname\":1,\"adult\":1}}").getBytes(StandardCharsets.UTF_8));
        // With no apps registered, the stub refuses init with "[0] app_id error".
        stub.settings.apps.clear();  // the server no longer knows the app

        Results init = new Results();
        BnQdSDK.getInstance().init(activity, new HashMap<>(), init);
        init.await(1);
        // The code is 0, yet the answer still carries the app id 1001.
        assertEquals(0, init.lastCode());
        assertEquals("[0] app_id error", init.last().optString("msg"));
        assertEquals("1001", init.last().optString("app_id"));

        // share offers the cached WeChat targets
        Results share = new Results();
        BnQdSDK.getInstance().share(activity, "from_cache", share);
        shadowOf(Looper.getMainLooper()).idle();
        // No share result arrives while the share fragment is shown for the cached targets.
        assertEquals(0, share.size());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("share"));
        // The ad app id equals the cached value, which only the file written above supplies.
        assertEquals("5000009", BnSmallManager.getInstance().getInitEntity().getAdcsj_appid());
    }
}
