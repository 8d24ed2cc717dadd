package com.jaltano.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the example game on Robolectric, the Android host here: the device has its storage mounted and grants the SDK's permissions,
 * the backend stand-in starts, and ExampleGameActivity plays until its last job has answered.
 * Started by `mvn -B -q test -Pexample` (README); it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        // Storage is set as mounted and both permissions granted before the SDK starts, because
        // the SDK is given this state when the Activity is built below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // The backend must be running before the Activity is built, since onCreate starts the
        // first job at once.
        System.out.println("[host] backend stand-in at " + Backend.start().base());
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Waits for end() to set done. onCreate only starts the chain, and the answers arrive
        // later.
        Results.until(() -> game.done);
    }
}
