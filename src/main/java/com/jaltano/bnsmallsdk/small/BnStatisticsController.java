/*
 * Uploads game events to Constant.URL_LOG_COMMON and controls play-time tracking in StatisticsSdk
 * for background, foreground and exit. uploadGame copies the caller's map, turns a map-valued
 * extra into a JSON string, adds identity fields from BnSmallManager and DeviceInfoManager plus a
 * timestamp, then signs the whole map. sdkType is protected so subclasses can set which type the
 * HTTP helper is built with.
 */
package com.jaltano.bnsmallsdk.small;

import com.jaltano.basecompose.network.BnHttpCallBack;
import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计相关的基础处理
 */
public class BnStatisticsController {

    /**
     * Volatile and also read and written through synchronized accessors, so a change from one
     * thread is visible to the others.
     */
    private volatile boolean isBackground = false;

    /**
     * Passed to BnHttpHelper.Builder on each upload. It stays 0 unless a subclass sets it.
     */
    protected int sdkType = 0;

    /**
     * 上传游戏事件（event, rid, rn, rl, extra）
     */
    public void uploadGame(HashMap<String, Object> params){
        if (params == null) {
            return;
        }
        // The caller's map is copied so the added fields and signature never change it.
        HashMap<String, Object> upload = new HashMap<>(params);
        // A Map extra is sent as a JSON string, while any other type is left as is.
        if (upload.get(Constant.UPLOAD_EXTRA) instanceof Map) {
            upload.put(Constant.UPLOAD_EXTRA, new JSONObject((Map<?, ?>) upload.get(Constant.UPLOAD_EXTRA)).toString());
        }
        upload.put("uid", BnSmallManager.getInstance().getUid());
        upload.put("app_id", BnSmallManager.getInstance().getAppId());
        upload.put("device_id", DeviceInfoManager.getInstance().getDeviceUUID());
        upload.put("sdkv", BnSmallManager.getInstance().getSdkVersion());
        upload.put("gv", BnSmallManager.getInstance().getGameVersion());
        upload.put("time", TimeUtil.unixTimeString());
        // The signature is computed last, over every field added above, so a field put after this
        // line would not be covered.
        upload.put("sign", BaseModel.getSign(upload));
        BnHttpHelper httpHelper = new BnHttpHelper.Builder().setSdkType(sdkType).setRequestTime(2, true).setTime(10L).build();
        httpHelper.doPost(Constant.URL_LOG_COMMON, upload, new BnHttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String msg) {
                SmallLog.show("BnStatisticsController", "upload game success");
            }

            @Override
            public void onError(String data, int code, String msg) {
                SmallLog.show("BnStatisticsController", "upload game error " + code + " " + msg);
            }
        });
    }

    /**
     * 游戏退至后台的处理
     */
    public void goAppToHome() {
        // Leaving for the background ends duration tracking and also calls leaveEnd. Returning to
        // the foreground only restarts duration.
        StatisticsSdk.getInstance().durEnd();
        StatisticsSdk.getInstance().leaveEnd();
    }

    /**
     * 游戏回到前台的处理
     */
    public void backAppFromHome() {
        StatisticsSdk.getInstance().durStart();
    }

    public synchronized void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public synchronized boolean isBackground() {
        return isBackground;
    }

    public void exit() {
        // 结束时长统计并上报退出
        StatisticsSdk.getInstance().durEnd();
        // Ends duration tracking before reporting the exit with the context held in
        // BnSmallManager.
        BnStatisticsAdSDK.getInstance().exitGame(BnSmallManager.getInstance().getContext());
    }

    public void onDestroy() {
        StatisticsSdk.getInstance().durEnd();
    }

}
