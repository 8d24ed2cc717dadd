/*
 * Tests game data kept in two places: a local copy written by BnQdSDK.saveGameData to a per-app
 * file on external storage, and a server copy kept through /v1/date-persistence. setUp starts the
 * backend once for the class, mounts storage, grants permissions and runs init again on a fresh
 * activity for each test, recording the uid. The tests count /v1/date-persistence requests before
 * and after calls to tell local reads from server round trips. The last test checks play-time
 * counting, driven by the main looper.
 */
package com.jaltano.bnsmallsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.jaltano.bnsmallsdk.statistics.StatisticsLeaveHelper;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.stub.server.BackendStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Game data kept locally (RC4 file on the SD card) and on the server (/v1/date-persistence).
 */
@RunWith(RobolectricTestRunner.class)
public class BnGameDataTest {

    /**
     * Static so that one backend serves every test in the class; setUp starts it only while it is
     * still null.
     */
    private static BackendStub stub;
    private static String uid;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        if (stub == null) {
            stub = Backend.start();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The uid from init is needed to look up the server's stored record in the forced-upload
        // test.
        uid = Backend.initBn(activity).getString("uid");
    }

    @Test
    public void savedDataIsReadBackFromTheLocalFile() throws Exception {
        // The count taken here lets the last assertion show that both save and get stayed local.
        int requests = stub.received("/v1/date-persistence").size();
        Results save = new Results();
        BnQdSDK.getInstance().saveGameData("{\"level\":3}", save);
        assertEquals(1, save.lastCode());
        // The file must not hold the JSON as plain text, so a search for "level" in its bytes has
        // to fail.
        assertFalse(new String(Files.readAllBytes(localFile().toPath()), "UTF-8").contains("level"));
        Results get = new Results();
        BnQdSDK.getInstance().getGameData(get);
        JSONObject data = get.await(1);
        assertEquals(1, get.lastCode());
        assertEquals("{\"level\":3}", data.getString("data"));
        assertEquals(requests, stub.received("/v1/date-persistence").size());
    }

    @Test
    public void forcedUploadIsStoredOnTheServerAndReadBack() throws Exception {
        Results up = new Results();
        BnQdSDK.getInstance().forceUpGameData("", "", "{\"gold\":100}", up);
        up.await(1);
        assertEquals(1, up.lastCode());
        // The stub's stored record for app 1001 and this uid is parsed, and after the forced
        // upload it carries bnsycVERSION 2.
        assertEquals(2, new JSONObject(stub.savedData("1001", uid)).getInt("bnsycVERSION"));
        Results get = new Results();
        BnQdSDK.getInstance().getSerivceGameData("", "", get);
        JSONObject data = get.await(1);
        assertEquals(1, get.lastCode());
        assertEquals("{\"gold\":100}", data.getString("data"));
    }

    @Test
    public void serverCopyWinsOnceOverAnOlderLocalCopy() throws Exception {
        Results save = new Results();
        BnQdSDK.getInstance().saveGameData("{\"gold\":1}", save);
        // The count is taken after the local save. The upload then adds one request, at index
        // requests, and the server read in the first getGameData adds one more, at index requests
        // + 1, so the total ends at requests + 2.
        int requests = stub.received("/v1/date-persistence").size();
        byte[] older = Files.readAllBytes(localFile().toPath());
        Results up = new Results();
        BnQdSDK.getInstance().forceUpGameData("", "", "{\"gold\":2}", up);
        up.await(1);
        // Restoring the older bytes leaves the local copy behind the server's, which is the case
        // where getGameData takes the server copy.
        Files.write(localFile().toPath(), older);  // the local copy goes back to the older data
        Results get = new Results();
        BnQdSDK.getInstance().getGameData(get);
        assertEquals("{\"gold\":2}", get.await(1).getString("data"));
        assertEquals(1, get.lastCode());
        // The server read is sent with is_delete "1". The next read returns gold 1 with no new
        // request, which shows the server copy is taken only once.
        assertEquals("1", stub.received("/v1/date-persistence").get(requests + 1).get("is_delete"));
        // read from the server once: the next read is local again
        BnQdSDK.getInstance().getGameData(get);
        // await(2) waits for the second answer delivered to the same Results.
        assertEquals("{\"gold\":1}", get.await(2).getString("data"));
        assertEquals(1, get.lastCode());
        assertEquals(requests + 2, stub.received("/v1/date-persistence").size());
    }

    @Test
    public void offlineTimeEndAlsoRestartsTheRunningPlayCount() {
        StatisticsSdk.getInstance().leaveEnd();   // only the helper below counts
        StatisticsLeaveHelper helper = new StatisticsLeaveHelper();
        helper.startPlayTimes();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // One simulated minute passes on each side of getOfflineTimeEnd. A count of 1 means only
        // the minute after the call was counted, because the call restarted the running count.
        helper.getOfflineTimeEnd("t");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, helper.getPlayTimes());
        helper.end();
    }

    private File localFile() {
        // The local copy is stored under richeer/syncache/<app id>/<package name> on external
        // storage, and app id 1001 is the one the stub serves.
        return new File(Environment.getExternalStorageDirectory(), "richeer/syncache/1001/" + activity.getPackageName());
    }
}
