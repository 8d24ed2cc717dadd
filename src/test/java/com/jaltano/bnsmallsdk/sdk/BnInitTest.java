package com.jaltano.bnsmallsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BnInitTest {

    @Test
    public void initAnswersWithTheServersData() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Results permission = new Results();
        BnQdSDK.getInstance().onRequestRunPermission(activity, null, permission);
        permission.await(1);
        assertEquals(1, permission.lastCode());
        Results init = new Results();
        BnQdSDK.getInstance().init(activity, new java.util.HashMap<>(), init);
        JSONObject data = init.await(1);
        System.out.println("INIT " + init.codes + " " + data);
        assertEquals(1, init.lastCode());
    }
}
