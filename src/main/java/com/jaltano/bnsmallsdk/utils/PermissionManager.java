/*
 * Gathers the runtime permissions a game asks for plus those in an asset JSON array, requests the
 * ones not yet granted, and reports success to an ICallBack as code 1 with a message. The host
 * activity must forward its onRequestPermissionsResult and onResume calls here. Results for
 * request code 1 either succeed or open a dialog that retries the request or sends the user to the
 * app's system settings page. In the settings case, the isShowConfig flag makes the next onResume
 * rerun the whole request with the saved list and callback. isRequestSdkPermission checks the
 * asset list alone, without asking the user.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jaltano.basecompose.utils.AssetUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionManager {

    /**
     * Eagerly created single instance whose fields carry state across the request, result and
     * resume calls, so one request flow is tracked at a time.
     */
    public static final PermissionManager instance = new PermissionManager();
    /**
     * Set when the user leaves for the settings page and cleared by onResume, so the rerun happens
     * once per visit.
     */
    private boolean isShowConfig = false;
    /**
     * The full list from the last onRequestRunPermission call, kept for the rerun in onResume.
     */
    private List<String> requesPermissionLists = new ArrayList<String>();
    /**
     * Accumulates permissions found not granted. Entries are added but never removed in this
     * class, so a later call also requests ones found missing by earlier calls.
     */
    private List<String> permissionLists = new ArrayList<String>();
    /**
     * Callback from the last onRequestRunPermission call; onRequestPermissionsResult reports to
     * it, so results go to the latest caller.
     */
    private ICallBack iCallBack;

    private String[] importantPermissions = new String[]{
            "WRITE_CONTACTS",
            "GET_ACCOUNTS",
            "GET_ACCOUNTS",
            "ANSWER_PHONE_CALLS",
            "READ_PHONE_NUMBERS",
            "READ_PHONE_STATE",
            "READ_PHONE_STATE",
            "ACCEPT_HANDOVER",
            "USE_SIP",
            "READ_CALENDAR",
            "WRITE_CALENDAR",
            "READ_CALL_LOG",
            "WRITE_CALL_LOG",
            "PROCESS_OUTGOING_CALLS",
            "CAMERA",
            "BODY_SENSORS",
            "ACCESS_FINE_LOCATION",
            "CAR_SPEED",
            "ACCESS_COARSE_LOCATION",
            "READ_EXTERNAL_STORAGE",
            "WRITE_EXTERNAL_STORAGE",
            "RECORD_AUDIO",
            "READ_SMS",
            "RECEIVE_WAP_PUSH",
            "RECEIVE_MMS",
            "RECEIVE_SMS",
            "SEND_SMS",
            "READ_CELL_BROADCASTS"
    };

    public static PermissionManager getInstance() {
        return instance;
    }

    private void showLog(String text) {
        SmallLog.show("PermissionManager", text);
    }

    /**
     * The passed list is changed in place by adding the asset's entries, and it becomes
     * requesPermissionLists; a null or empty list is replaced so that the asset entries alone are
     * checked. The callback gets code 1 at once when nothing is missing; otherwise the answer
     * comes through onRequestPermissionsResult.
     */
    public void onRequestRunPermission(final Activity activity, List<String> permissions, ICallBack iCallBack) {
        showLog("PermissionManager onRequestRunPermission start");

        if (permissions == null || permissions.size() <= 0) {
            showLog("PermissionManager onRequestRunPermission , game permissions is null or size is 0");
            permissions = new ArrayList<String>();
        }

        // Any exception while reading or parsing the asset is printed and ignored, so the game's
        // own list is still checked. Entries already in the list are skipped, so a repeated asset
        // entry is added once.
        try {
            //获取SDK权限配置
            String permissionConfig = AssetUtils.getAssetContent(activity, "yhsdk/config/permission_config.json");
            showLog("PermissionManager , SDK Permission : " + permissionConfig);
            JSONArray jsonArray = new JSONArray(permissionConfig);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!permissions.contains(jsonArray.get(i).toString())) {
                    permissions.add(jsonArray.get(i).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.iCallBack = iCallBack;

        requesPermissionLists = permissions;
        showLog("PermissionManager onRequestRunPermission , requesPermissionLists : " + requesPermissionLists.toString());
        for (String permission : permissions) {
            //检查权限
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED && !permissionLists.contains(permission)) {
                permissionLists.add(permission);
            }
        }

        //请求权限
        if (permissionLists.size() > 0) {
            // Request code 1 is what onRequestPermissionsResult filters on; requestFail uses the
            // same value, so all three must change together.
            ActivityCompat.requestPermissions(activity, permissionLists.toArray(new String[permissionLists.size()]), 1);
        } else {
            showLog("PermissionManager onRequestRunPermission Success");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msg", UIManager.getText(BnR.string.bn_tips_permission_success));
            } catch (Exception e) {
                e.printStackTrace();
            }
            iCallBack.result(1, jsonObject);
        }
    }

    /**
     * Must be called from the host activity's onResume and does nothing unless the settings button
     * was pressed. The flag is cleared before the rerun, so a dialog opened by the rerun can set
     * it again.
     */
    public void onResume(Activity activity) throws Exception {
        showLog("PermissionManager onResume");
        if (isShowConfig) {
            showLog("PermissionManager onResume , isShowConfig = true");
            isShowConfig = false;
            onRequestRunPermission(activity, requesPermissionLists, iCallBack);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        showLog("PermissionManager onRequestPermissionsResult start");
        // Other request codes are ignored, and so is an empty result array, which the system
        // delivers when the request was interrupted; the callback hears nothing in those cases.
        if (requestCode == 1 && grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<String>();
            // grantResults and permissions are parallel arrays. For example, permissions {CAMERA,
            // RECORD_AUDIO} with results {GRANTED, DENIED} yield the denied list {RECORD_AUDIO}.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (deniedPermissions.isEmpty()) {//拒绝权限为空
                showLog("PermissionManager onRequestPermissionsResult Success");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", UIManager.getText(BnR.string.bn_tips_permission_success));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(1, jsonObject);
            } else {
                requestFail(activity, deniedPermissions);
            }
        }
    }

    /**
     * The dialog cannot be dismissed by the back key or an outside touch, so the user must choose
     * retry or settings. Retry asks again for only the denied permissions with code 1, looping
     * back through onRequestPermissionsResult. Settings opens this package's details page.
     */
    public void requestFail(final Activity activity, final List<String> permissions) {
        showLog("PermissionManager requestFail , permissions : " + permissions.toString());
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setCancelable(false)
                .setTitle(UIManager.getText(BnR.string.bn_get_permission_fail))
                .setMessage(UIManager.getText(BnR.string.bn_get_permission_fail_tips))
                .setPositiveButton(UIManager.getText(BnR.string.bn_get_permission_regain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
                    }
                })
                .setNegativeButton(UIManager.getText(BnR.string.bn_get_permission_goto_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //前往设置
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        // Set after launching settings so that the resume on return reruns the
                        // full saved request rather than just the denied part.
                        isShowConfig = true;
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Returns true only when every permission in the asset array is granted to the application
     * context, and an empty array gives true. The game's list is not consulted, and any exception,
     * such as an unreadable asset, gives false.
     */
    public boolean isRequestSdkPermission() {
        try {
            List<String> permissions = new ArrayList<String>();
            Context context = BnSmallManager.getInstance().getApplicationContext();
            //获取SDK权限配置
            String permissionConfig = AssetUtils.getAssetContent(context, "yhsdk/config/permission_config.json");
            showLog("PermissionManager , SDK Permission : " + permissionConfig);
            JSONArray jsonArray = new JSONArray(permissionConfig);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!permissions.contains(jsonArray.get(i).toString())) {
                    permissions.add(jsonArray.get(i).toString());
                }
            }
            for (String permission : permissions) {
                //检查权限
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
