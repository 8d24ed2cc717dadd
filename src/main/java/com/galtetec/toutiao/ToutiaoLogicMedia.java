/*
 * Connects the LrMediaApi callbacks to the ByteDance AppLog analytics SDK. init reads the app id
 * from the manifest meta-data and starts AppLog. The other callbacks forward straight to AppLog or
 * GameReportHelper, and onAdReward does nothing. Only onResume and onPause use their Activity
 * argument.
 */
package com.galtetec.toutiao;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.galtetec.lrsmallsdk.LrMediaApi;
import com.galtetec.lrsmallsdk.utils.LogUtil;

import org.json.JSONObject;

public class ToutiaoLogicMedia implements LrMediaApi {
    private static final String LR_TOUTIAO_APP_ID = "LR_TOUTIAO_APP_ID";

    @Override
    public void init(Context context) {
        String appId = getMetaData(context, LR_TOUTIAO_APP_ID);
        LogUtil.i(appId);
        final InitConfig config = new InitConfig(appId, "toutiao");
        config.setUriConfig(0);
        // The logger ignores every message and throwable, so AppLog's own log output is discarded.
        config.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable e) {

            }
        });
        config.setEnablePlay(true);
        AppLog.init(context, config);
    }

    @Override
    public void setUserUniqueId(Activity activity, String userId) {
        AppLog.setUserUniqueID(userId);
    }

    @Override
    public void onRegister(Activity activity) {
        GameReportHelper.onEventRegister("regist", true);
    }

    @Override
    public void onPurchase(Activity activity, String goodsName, String goodsId, int count, String payMethod, int price) {
        // The currency type "gold", the currency symbol and the success flag true are fixed, so
        // only the goods fields, count, pay method and price come from the caller.
        GameReportHelper.onEventPurchase(
                "gold", goodsName, goodsId, count, payMethod, "￥", true, price);
    }

    @Override
    public void onAdReward(Activity activity) {

    }

    @Override
    public void onLogEvent(Activity activity, String key, JSONObject params) {
        // A null params picks the one-argument overload instead of passing null through.
        if (params == null) {
            AppLog.onEventV3(key);
        } else {
            AppLog.onEventV3(key, params);
        }
    }

    @Override
    public void onResume(Activity activity) {
        AppLog.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        AppLog.onPause(activity);
    }

    /**
     * Returns "" when the package lookup fails or there is no meta-data bundle; a numeric value
     * such as 123456 becomes "123456".
     */
    private static String getMetaData(Context context, String key){
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return "";
        }
        if (appInfo.metaData != null) {
            // A key that is absent gives a null value, which String.valueOf turns into the text
            // "null", not an empty string.
            return String.valueOf(appInfo.metaData.get(key));
        }
        LogUtil.w("sdkinfo metaData is null");
        return "";
    }
}
