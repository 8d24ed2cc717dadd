/*
 * Wraps the TeaAgent reporting library. init builds its config from app_log_config.json, trying
 * META-INF first and the bundled asset second, and takes the channel from BnSmallManager. It
 * starts TeaAgent only when the name, the channel and a positive AppID are all present. Every
 * public method checks isInit first and catches library exceptions, so calls before or without a
 * successful init do nothing. signUp reports registration through EventUtils and then stores
 * {"isSignUp":true} as toutiaoAd under richeer/Ad on the SD card. stop, start, login and exitGame
 * reuse TeaAgent.onPause and onResume to mark session boundaries.
 */
package com.jaltano.bnsmallsdk.ad.statistics.toutiao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.AssetUtils;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;

public class AppLogSDK {

    /**
     * Created on the first getInstance call and shared by all callers, including
     * BnStatisticsAdSDK.
     */
    private static AppLogSDK instance;
    private boolean isInit = false;

    public static AppLogSDK getInstance() {
        if (instance == null) {
            synchronized (AppLogSDK.class) {
                if (instance == null) {
                    instance = new AppLogSDK();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        try {

            // The META-INF copy takes priority; the asset copy is read only when the first result
            // is empty.
            String sdkConfig = BnFileUtils.getMetaInfFile(context, "app_log_config.json");
            if (TextUtils.isEmpty(sdkConfig)) {
                sdkConfig = AssetUtils.getAssetContent(context, "bnsdk/config/app_log_config.json");
            }
            String appName = getConfig(context, sdkConfig, "AppName");
            String channel = BnSmallManager.getInstance().getJunhaiChannel();
            String appIdText = getConfig(context, sdkConfig, "AppID");
            // Stays 0 when AppID is missing, which fails the appId > 0 check below.
            int appId = 0;
            if (!TextUtils.isEmpty(appIdText)) {
                // Non-numeric text such as "abc" throws NumberFormatException, which the outer
                // catch logs, leaving isInit false; "-5" parses but is rejected by appId > 0.
                appId = Integer.valueOf(appIdText);
            }
            SmallLog.show("AppLogSDK", "init toutiao data:appName:" + appName + "   channel:" + channel + "    appID" + appId);
            if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(channel) && appId > 0) {
                TeaAgent.init(TeaConfigBuilder.create(context).setAppName(appName).setChannel(channel).setAid(appId).createTeaConfig());
                isInit = true;
            }

        } catch (Exception e) {
            SmallLog.show("AppLogSDK", "init advert from toutiao error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setUserID(String uid) {
        if (isInit) {
            SmallLog.show("AppLogSDK", "setUserID , advert from toutiao, uid: " + uid);
            try {
                TeaAgent.setUserUniqueID(uid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void signUp(String type, boolean isSuccess) {
        if (isInit) {
            SmallLog.show("AppLogSDK", "signUp advert from toutiao, the result type:" + type + "   isSuccess:" + isSuccess);
            try {
                EventUtils.setRegister(type, isSuccess);
                // The state is saved only after setRegister returns normally; if it throws,
                // nothing is written and the next activation reports sign-up again.
                saveSignUpState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveSignUpState() {
        try {
            String path = FileUtils.getSDCardPath("richeer");
            // With an empty path nothing is saved, so BnStatisticsAdSDK finds no file and uploads
            // sign-up again next time.
            if (!TextUtils.isEmpty(path)) {
                path = path + "/Ad";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isSignUp", true);
                FileUtils.saveJsonToFile(path, "toutiaoAd", jsonObject.toString());
            } else {
                SmallLog.show("AppLogSDK", "save small signup state to native error, path is null");
            }
        } catch (Exception e) {
            SmallLog.show("AppLogSDK", "save small signup state to native error " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity) {
        if (isInit) {
            SmallLog.show("AppLogSDK", "onResume ");
            try {
                TeaAgent.onResume(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPause(Activity activity) {
        if (isInit) {
            SmallLog.show("AppLogSDK", "onPause ");
            try {
                TeaAgent.onPause(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty config gives "" for every key, which init treats as missing.
     */
    private String getConfig(Context context, String sdkConfig, String key) {
        if (!TextUtils.isEmpty(sdkConfig)) {
            return JsonUtils.getJsonDataValue(sdkConfig, key);
        }
        return "";
    }

    public void stop(Activity activity) {
        if (isInit) {
            SmallLog.show("AppLogSDK", "stop ");
            try {
                TeaAgent.onPause(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void start(Activity activity) {
        if (isInit) {
            SmallLog.show("AppLogSDK", "start( ");
            try {
                TeaAgent.onResume(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pause followed by resume, in that order, closes the current TeaAgent session and opens a new
     * one.
     */
    public void login(Activity activity) {
        if (isInit) {
            SmallLog.show("AppLogSDK", "login ");
            try {
                TeaAgent.onPause(activity);
                TeaAgent.onResume(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only pauses; no matching resume follows here.
     */
    public void exitGame(Activity activity) {
        if (isInit) {
            SmallLog.show("AppLogSDK", "exitgamne ");
            try {
                TeaAgent.onPause(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
