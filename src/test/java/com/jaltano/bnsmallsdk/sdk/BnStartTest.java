/*
 * Drives BnQdSDK the way a game does under Robolectric, with BnQd_Application as the app and a
 * backend stub from Backend.start() answering the SDK's HTTP calls. The first test follows init
 * from refusal, through the permission request, the deny dialog and the grant, to an init answer
 * built from the stub's data. The other tests call DeviceInfoModel and BnSmallManager directly on
 * a temporary external-storage directory. They check how a device id is derived, how one key is
 * deleted from a signature section, and how a uid is appended to an app's cache file.
 */
package com.jaltano.bnsmallsdk.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.DeviceInfoModel;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.stub.server.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A game that uses BN alone (application BnQd_Application) asks the SDK's permissions, is refused
 * init before they are granted, and then inits against the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BnQd_Application.class)
public class BnStartTest {

    /**
     * Both the permission request and the grant use this array in this order. assertArrayEquals
     * compares element by element, so the order the SDK asks in matters.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void initIsRefusedUntilThePermissionsAreGrantedThenAnswersWithTheServersData() throws Exception {
        // Starting the stub first also points the SDK's URL constants at it, so the later init
        // reaches this stub.
        BackendStub stub = Backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Results refused = new Results();
        // Permissions are not granted yet, so init has to answer on its own without calling the
        // server.
        BnQdSDK.getInstance().init(activity, new HashMap<>(), refused);
        refused.await(1);
        assertEquals(0, refused.lastCode());
        assertEquals("未申请权限", refused.last().optString("msg"));
        // No request reaches /v1/initial, which shows the refusal happens on the device before any
        // network call.
        assertTrue(stub.received("/v1/initial").isEmpty());

        // the permissions of permission_config.json are asked for; the host forwards the user's answers
        Results permission = new Results();
        // The second argument is null. The test then expects the SDK to ask for exactly
        // PERMISSIONS on this activity.
        BnQdSDK.getInstance().onRequestRunPermission(activity, null, permission);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        int denied = PackageManager.PERMISSION_DENIED;
        // The host forwards a denial of both permissions. The SDK answers with a dialog rather
        // than a callback, so the permission callback stays empty until the user finally grants.
        BnQdSDK.getInstance().onRequestPermissionsResult(activity, request.requestCode, PERMISSIONS, new int[]{denied, denied});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("缺少必要权限，游戏无法正常运行，请授予权限", shadowOf(dialog).getMessage().toString());
        assertEquals(0, permission.size());
        // Pressing the positive button should make the SDK ask again. The wait below ends only
        // when a new request object replaces the first one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Results.until(() -> shadowOf(activity).getLastRequestedPermission() != request);
        // The grant is recorded in the shadow application before the result is forwarded, so any
        // permission check the SDK makes afterwards sees both permissions as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int granted = PackageManager.PERMISSION_GRANTED;
        BnQdSDK.getInstance().onRequestPermissionsResult(activity, 1, PERMISSIONS, new int[]{granted, granted});
        // The grant is answered once, with code 1 and the success message.
        permission.await(1);
        assertEquals(1, permission.lastCode());
        assertEquals("权限获取成功", permission.last().optString("msg"));

        // init
        Results init = new Results();
        BnQdSDK.getInstance().init(activity, new HashMap<>(), init);
        // The stub receives the request on another thread. await idles the main looper until the
        // callback arrives.
        JSONObject data = init.await(1);
        assertEquals(1, init.lastCode());
        // The uid the SDK sent to /v1/initial is read back here so the answer's uid can be
        // compared with it.
        Map<String, String> sent = stub.received("/v1/initial").get(0);
        // The values "1001", "success", 0 and "0" are what the stub returns for app 1001 by
        // default, passed through unchanged to the game.
        assertEquals("1001", data.getString("app_id"));
        assertEquals(sent.get("uid"), data.getString("uid"));
        assertFalse(data.getString("uid").isEmpty());
        assertEquals("success", data.getString("msg"));
        assertEquals(0, data.getInt("is_pad"));
        assertEquals("0", data.getString("offline_time"));
    }

    @Test
    public void deviceIdTakesEveryTelephonyIdOrFallsBackToARandomOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The grant lets the SDK read the telephony ids. The temporary directory keeps the test
        // away from any real storage.
        shadowOf(app).grantPermissions(PERMISSIONS);
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);  // nothing is kept between calls
        // ANDROID_ID is fixed, so any difference between the ids below comes from the telephony
        // values or from randomness.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // no SIM and no device id: not an id made of the word "null", but a random one each time
        assertNotEquals(DeviceInfoModel.getInstance().getDeviceID(app), DeviceInfoModel.getInstance().getDeviceID(app));
        // two devices with the same SIM serial (its hash is negative) and different device ids
        shadowOf(tm).setSimSerialNumber("8986001234567890123");
        shadowOf(tm).setDeviceId("860000000000001");
        // Only the device id changes between first and second. The SIM serial and ANDROID_ID stay
        // the same.
        String first = DeviceInfoModel.getInstance().getDeviceID(app);
        shadowOf(tm).setDeviceId("860000000000002");
        String second = DeviceInfoModel.getInstance().getDeviceID(app);
        // Two calls with the same inputs give the same id, so the id is derived from the inputs
        // and not random once telephony values exist.
        assertEquals(second, DeviceInfoModel.getInstance().getDeviceID(app));
        // The ids differ, so the device id takes part in the result. The shared SIM serial does
        // not decide it alone.
        assertNotEquals(first, second);
    }

    @Test
    public void deletingADeviceKeyOnMiuiKeepsTheRestOfTheSignatureSection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manufacturer is set before any call, so the SDK takes the branch this test is named
        // for.
        ShadowBuild.setManufacturer("Xiaomi");
        // A signature is put into the package info so that getSignMd5Str has something to hash.
        // Its result becomes the section key in the file.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122")};
        String sign = DeviceInfoModel.getInstance().getSignMd5Str(app);
        // The file sits at jaltano/data/ under a temporary root, named by the md5 of DEVICE_INFO
        // as HashUtils computes it.
        File file = new File(Files.createTempDirectory("sdcard").toFile(), "jaltano/data/" + HashUtils.md5(DeviceInfoModel.DEVICE_INFO));
        assertTrue(file.getParentFile().mkdirs());
        // Three parents up from the file (data, then jaltano, then the temporary root) is the
        // directory that becomes external storage.
        ShadowEnvironment.setExternalStorageDirectory(file.getParentFile().getParentFile().getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JSONObject section = new JSONObject().put("device_id", "d1").put("level", 3);
        // The section is stored as a JSON string under the sign key, not as a nested object. The
        // read below therefore parses twice.
        Files.write(file.toPath(), new JSONObject().put(sign, section.toString()).toString().getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test expects deleting DEVICE_ID to remove the "device_id" entry from this app's
        // section.
        DeviceInfoModel.getInstance().delSdCardData(activity, DeviceInfoModel.DEVICE_ID);
        JSONObject kept = new JSONObject(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getString(sign));
        assertFalse(kept.has("device_id"));
        // level is still 3, so the SDK rewrote the section without that one key instead of
        // dropping the whole section.
        assertEquals(3, kept.getInt("level"));
    }

    @Test
    public void uidIsCachedBesideAnotherPackagesEntryForTheSameApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache file is named after app id 1001 under richeer/user/ on external storage.
        File cache = new File(Environment.getExternalStorageDirectory(), "richeer/user/1001");
        assertTrue(cache.getParentFile().mkdirs());
        // The file is seeded with another package's entry, using the key spelling packgeName that
        // the cache reads and writes.
        Files.write(cache.toPath(), "[{\"packgeName\":\"com.other.game\",\"uid\":\"other_uid\"}]".getBytes(StandardCharsets.UTF_8));
        DeviceInfoManager.init(app);
        // setDataFromManifest must return true before obtainUid, since the app id that names the
        // cache file is expected to come from the manifest.
        assertTrue(BnSmallManager.getInstance().setDataFromManifest(app));
        String uid = BnSmallManager.getInstance().obtainUid(app);
        assertFalse(uid.isEmpty());
        JSONArray saved = new JSONArray(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
        // There are two entries: the other package's entry stays first and this package's entry is
        // appended after it, carrying the uid that obtainUid returned.
        assertEquals(2, saved.length());
        assertEquals("other_uid", saved.getJSONObject(0).getString("uid"));
        assertEquals(app.getPackageName(), saved.getJSONObject(1).getString("packgeName"));
        assertEquals(uid, saved.getJSONObject(1).getString("uid"));
    }
}
