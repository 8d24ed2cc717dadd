/*
 * Wraps the GDTAction library. init reads UserActionSetID and AppSecretKey from the asset file
 * yhsdk/config/gdt_sdk_config.json. It initializes GDTAction and sets isInit only when both values
 * are non-empty. onResume logs a START_APP action only after a successful init. The single
 * instance is created when the class loads.
 */
package com.jaltano.bnsmallsdk.ad.statistics.gdt;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.qq.gdt.action.GDTAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * @Description 广点通数据上报
 */

public class GdtLogSDK {
    private boolean isInit = false;
    private Context context;

    private static final GdtLogSDK instance = new GdtLogSDK();

    public static GdtLogSDK getInstance() {
        return instance;
    }

    public void init(Context context) {
        try {
            // Each getConfig call reads and parses the asset file again, so init reads it twice.
            String userActionSetId = getConfig(context, "UserActionSetID");
            String appSecretKey = getConfig(context, "AppSecretKey");
            // The secret is logged only as asterisks, or as an empty string when it is missing.
            Log.v("BN_DEBUG", "[GdtLogSDK] GdtLogSDK UserActionSetID : " + userActionSetId + " , AppSecretKey : " + (TextUtils.isEmpty(appSecretKey) ? "" : "******"));
            if (TextUtils.isEmpty(userActionSetId) || TextUtils.isEmpty(appSecretKey)) {
                // An empty value leaves isInit false, which makes onResume do nothing.
                return;
            }
            GDTAction.init(context, userActionSetId, appSecretKey);
            this.context = context;
            isInit = true;
            Log.v("BN_DEBUG", "[GdtLogSDK] GdtLogSDK Init Success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity) {
        if (isInit) {
            try {
                // When the first-launch time from BnSmallManager counts as yesterday, START_APP
                // carries length_of_stay 1; on any other day it is logged without parameters.
                if (!TimeUtil.isYesterday(BnSmallManager.getInstance().getFirstTime(), true)) {
                    GDTAction.logAction("START_APP");
                    SmallLog.show("GdtLogSDK", "GdtLogSDK onResume START_APP Success");
                } else {
                    JSONObject actionParam = new JSONObject();
                    actionParam.put("length_of_stay", 1);
                    GDTAction.logAction("START_APP", actionParam);
                    SmallLog.show("GdtLogSDK", "GdtLogSDK onResume START_APP SecondDay Success");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getConfig(Context context, String key) {
        String sdkConfig = getJson(context, "yhsdk/config/gdt_sdk_config.json");
        return getJsonDataValue(sdkConfig, key);
    }

    /**
     * Returns "" for a missing key or unparsable text; for example, a missing asset makes getJson
     * return "", new JSONObject("") throws, and the catch falls through to "".
     */
    private static String getJsonDataValue(String jsonData, String key) {
        try {
            JSONObject data = new JSONObject(jsonData);
            if (data.has(key)) {
                return data.optString(key, "");
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Lines are joined without separators, so the result is the whole JSON text on one line,
     * trimmed.
     */
    private String getJson(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        // The reader, and with it the asset stream, is closed when the block ends.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
            String next;
            while ((next = br.readLine()) != null) {
                sb.append(next);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Drops any partial content so a failed read always yields "".
            sb.delete(0, sb.length());
            return "";
        }
        return sb.toString().trim();
    }
}
