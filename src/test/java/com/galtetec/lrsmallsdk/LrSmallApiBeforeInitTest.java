/*
 * Checks that LrSmallApi jobs throw a RuntimeException with the message "sdk not init" unless init
 * has succeeded. The first test makes no init call at all. The second starts the stub backend,
 * empties its app list, grants phone-state and storage permissions and runs init, which answers
 * -1.
 */
package com.galtetec.lrsmallsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.galtetec.lrsmallsdk.config.Constants;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.stub.server.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The facade refuses every job until the channel's init answered 0. */
@RunWith(RobolectricTestRunner.class)
public class LrSmallApiBeforeInitTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void callsBeforeInitThrow() {
        assertNotInit(() -> LrSmallApi.loadRewardVideoAd(activity, "reward_pos", "", (c, d) -> { }));
        assertNotInit(() -> LrSmallApi.showInfoNativeAd(activity, "native_pos", "", 1, 1, 0, 0, Constants.UNIT_PX, (c, d) -> { }));
        assertNotInit(() -> LrSmallApi.postEvent(activity, "login"));
        assertNotInit(() -> LrSmallApi.exit(activity, (c, d) -> { }));
    }

    @Test
    public void aRefusedBnInitAnswersMinusOneAndCallsStillThrow() throws Exception {
        BackendStub backend = Backend.start();
        backend.settings.apps.clear();   // the server knows no app 1001
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Results init = new Results();
        LrSmallApi.init(activity, init::result);
        // Waits for the single init answer before reading its codes and message.
        init.await(1);
        assertEquals(Arrays.asList(-1), init.codes);
        assertEquals("[0] app_id error", init.last().optString("msg"));
        // Tried after the refused init, showing that a -1 answer leaves the facade as
        // uninitialised as before.
        assertNotInit(() -> LrSmallApi.getClientInfo((c, d) -> { }));
    }

    /**
     * The call must throw a RuntimeException whose message is exactly "sdk not init"; returning
     * normally or throwing an unrelated type fails the test.
     */
    private static void assertNotInit(org.junit.function.ThrowingRunnable call) {
        assertEquals("sdk not init", assertThrows(RuntimeException.class, call).getMessage());
    }
}
