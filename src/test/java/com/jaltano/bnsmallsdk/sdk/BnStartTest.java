package com.jaltano.bnsmallsdk.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.stub.server.BackendStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * S2, B1, B2: a game that uses BN alone (application BnQd_Application) asks the SDK's permissions, is refused
 * init before they are granted, and then inits against the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BnQd_Application.class)
public class BnStartTest {

    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void initIsRefusedUntilThePermissionsAreGrantedThenAnswersWithTheServersData() throws Exception {
        BackendStub stub = Backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Results refused = new Results();
        BnQdSDK.getInstance().init(activity, new HashMap<>(), refused);
        refused.await(1);
        assertEquals(0, refused.lastCode());
        assertEquals("未申请权限", refused.last().optString("msg"));
        assertTrue(stub.received("/v1/initial").isEmpty());

        // B1: the permissions of permission_config.json are asked for; the host forwards the user's answers
        Results permission = new Results();
        BnQdSDK.getInstance().onRequestRunPermission(activity, null, permission);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        int denied = PackageManager.PERMISSION_DENIED;
        BnQdSDK.getInstance().onRequestPermissionsResult(activity, request.requestCode, PERMISSIONS, new int[]{denied, denied});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("缺少必要权限，游戏无法正常运行，请授予权限", shadowOf(dialog).getMessage().toString());
        assertEquals(0, permission.size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Results.until(() -> shadowOf(activity).getLastRequestedPermission() != request);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int granted = PackageManager.PERMISSION_GRANTED;
        BnQdSDK.getInstance().onRequestPermissionsResult(activity, 1, PERMISSIONS, new int[]{granted, granted});
        permission.await(1);
        assertEquals(1, permission.lastCode());
        assertEquals("权限获取成功", permission.last().optString("msg"));

        // B2
        Results init = new Results();
        BnQdSDK.getInstance().init(activity, new HashMap<>(), init);
        JSONObject data = init.await(1);
        assertEquals(1, init.lastCode());
        Map<String, String> sent = stub.received("/v1/initial").get(0);
        assertEquals("1001", data.getString("app_id"));
        assertEquals(sent.get("uid"), data.getString("uid"));
        assertFalse(data.getString("uid").isEmpty());
        assertEquals("success", data.getString("msg"));
        assertEquals(0, data.getInt("is_pad"));
        assertEquals("0", data.getString("offline_time"));
    }
}
