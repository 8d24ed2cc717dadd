/*
 * Process-wide singleton that drives rewarded video display. showMoveAd checks the ad entity,
 * marks a show in progress and starts BnRewardVideoActivity with the screen orientation and ad
 * data. It keeps the caller's OnMoveResult. bnVideoResult takes BN_VIDEO_* events and forwards the
 * relevant ones to that callback as BN_Constant codes; error and close also free the show state.
 * clickAdButton reports a click and starts an APK download, while clickState blocks repeated
 * clicks during a download or pause.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.download.BnDownloadHelper;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * Event codes passed to bnVideoResult; BN_VIDEO_LOAD doubles as the busy value of bnVideoState.
 */
public class BnVideoManager {
    public static final int BN_VIDEO_START = 0;
    public static final int BN_VIDEO_LOAD = 1;
    public static final int BN_VIDEO_SHOW = 2;
    public static final int BN_VIDEO_COMPLE = 3;
    public static final int BN_VIDEO_REWARDVERIFY = 4;
    public static final int BN_VIDEO_ERROR = 5;
    public static final int BN_VIDEO_CLOSE = 6;
    public static final int BN_VIDEO_CLICK = 7;
    public static final int BN_VIDEO_CACHE = 8;

    private static BnVideoManager bnVideoManager;
    private OnMoveResult onMoveResult;
    /**
     * Starts at 0. While a show is in progress it holds BN_VIDEO_LOAD (1), and it becomes 2 after
     * an error or close. Only the value 1 blocks a new showMoveAd.
     */
    private volatile int bnVideoState = 0;
    /**
     * Entity of the current show; the reward event marks it through setRewardExtra.
     */
    private BnShowEntity bnShowEntity;
    private BnDownloadHelper bnDownloadHelper;
    //0 idle 1 downloading 2 paused
    private int clickState = 0;

    /**
     * Double-checked creation under the class lock, so the first caller creates the single
     * instance.
     */
    public static BnVideoManager getInstance() {
        if (bnVideoManager == null) {
            synchronized (BnVideoManager.class) {
                if (bnVideoManager == null) {
                    bnVideoManager = new BnVideoManager();
                }
            }
        }
        return bnVideoManager;
    }

    private void showLog(String value) {
        SmallLog.show("BnVideoManager", value);
    }

    /**
     * Returns with no callback when onMoveResult is null. The busy check comes before validation,
     * so a second call during a show reports 20031 without replacing the stored callback.
     */
    public void showMoveAd(BnShowEntity bnShowEntity, OnMoveResult onMoveResult) {
        showLog("start show bn move Ad");
        if (onMoveResult == null) {
            return;
        }

        Context context = BnSmallManager.getInstance().getShowAdContext();
        if (bnVideoState == BN_VIDEO_LOAD) {
            onMoveResult.result(20031, "当前视频正在加载，请勿重复展示");
            return;
        }
        if (bnShowEntity == null || bnShowEntity.getAdObtainV2Entity() == null) {
            onMoveResult.result(20001, "获取广告数据失败");
            return;
        }
        // The entity is stored before the ad id is checked, so a rejected call still replaces the
        // entity of the previous show.
        this.bnShowEntity = bnShowEntity;
        String bnVideoId = null;
        try {
            bnVideoId = bnShowEntity.getAdObtainV2Entity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(bnVideoId)) {
            showLog("the adId is null");
            onMoveResult.result(20001, "获取广告数据失败");
            return;
        }
        // The state is set before the Activity check. If the context is not an Activity, no screen
        // starts, so the show fails with 20030 and the state is freed for later shows.
        bnVideoState = BN_VIDEO_LOAD;
        this.onMoveResult = onMoveResult;
        if (context instanceof Activity) {
            Intent intent = new Intent(context, BnRewardVideoActivity.class);
            // Orientation extra is "0" for landscape and "1" for any other orientation, including
            // undefined.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                intent.putExtra("orientation", "0");
            } else {
                intent.putExtra("orientation", "1");
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("ad_data", bnShowEntity.getAdObtainV2Entity());
            intent.putExtra("bn_bundle", bundle);
            context.startActivity(intent);
        } else {
            bnVideoState = 2;
            onMoveResult.result(20030, UIManager.getText(BnR.string.bn_tips_ad_show_error));
        }
    }

    /**
     * Uses the callback stored by showMoveAd. BN_VIDEO_START, BN_VIDEO_COMPLE and BN_VIDEO_CACHE
     * are only logged, and BN_VIDEO_LOAD reports AD_LOAD without changing the show state.
     */
    public void bnVideoResult(int what, String msg) {
        switch (what) {
            case BN_VIDEO_START:
                showLog("bn video start");
                break;
            case BN_VIDEO_LOAD:
                showLog("bn video load");
                onMoveResult.result(BN_Constant.AD_LOAD, "广告加载完成");
                break;
            case BN_VIDEO_SHOW:
                showLog("bn video show");
                onMoveResult.result(BN_Constant.AD_SHOW, UIManager.getText(BnR.string.bn_tips_ad_show));
                break;
            case BN_VIDEO_COMPLE:
                showLog("bn video comple");
                break;
            case BN_VIDEO_REWARDVERIFY:
                showLog("bn video reward");
                // The entity is flagged with setRewardExtra(true, 0, "") before AD_ENCOURAGE is
                // sent.
                if (bnShowEntity != null) {
                    bnShowEntity.setRewardExtra(true, 0, "");
                }
                onMoveResult.result(BN_Constant.AD_ENCOURAGE, UIManager.getText(BnR.string.bn_tips_ad_show_complete));
                break;
            case BN_VIDEO_ERROR:
                // Error and close both set the state to 2, so the next showMoveAd is accepted
                // again.
                bnVideoState = 2;
                showLog("bn video error");
                onMoveResult.result(20030, msg);
                break;
            case BN_VIDEO_CLOSE:
                bnVideoState = 2;
                showLog("bn video close");
                onMoveResult.result(BN_Constant.AD_CLOSE, UIManager.getText(BnR.string.bn_tips_ad_close));
                break;
            case BN_VIDEO_CLICK:
                showLog("bn video click");
                onMoveResult.result(BN_Constant.AD_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
                break;
            case BN_VIDEO_CACHE:
                SmallLog.show("BnVideoManager", "bn video cache");
                break;
            default:
                break;
        }
    }

    /**
     * The click is reported as AD_CLICK before the download is built, so a builder exception still
     * leaves that report sent and clickState at 1.
     */
    public void clickAdButton(Bitmap icoBitmap, String nameString, String url, String packageName) throws Exception {
        if (clickState > 0) {
            showLog("click now , do not repeat");
            return;
        }
        Context context = BnSmallManager.getInstance().getShowAdContext();
        bnVideoResult(BN_VIDEO_CLICK, UIManager.getText(BnR.string.bn_tips_ad_click));
        // 1 marks a running download. The listener sets 2 on stop and back to 1 on startAgain.
        clickState = 1;
        showLog("will start action click");
        BnDownloadHelper.OnDownloadListener downloadListener = new BnDownloadHelper.OnDownloadListener() {
            @Override
            public void start(long sumByte) {
            }

            @Override
            public void openApp() {

            }

            @Override
            public void loading(int progress) {

            }

            @Override
            public void installError(String errorMsg) {

            }

            @Override
            public void complete(String filePath) {
                // Completion or close always frees the button for a new click.
                clickState = 0;
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                // Failure frees only a running download; a paused one stays at 2 and keeps
                // blocking clicks.
                if (clickState == 1) {
                    clickState = 0;
                }
            }

            @Override
            public void loadfail(String msg) {
                if (clickState == 1) {
                    clickState = 0;
                }
            }

            @Override
            public void stop() {
                clickState = 2;
            }

            @Override
            public void startAgain() {
                clickState = 1;
            }

            @Override
            public void close() {
                clickState = 0;
            }

            @Override
            public void startInstall() {

            }
        };
        BnDownloadHelper.Builder helpBuilder = new BnDownloadHelper.Builder(context);
        // The helper is kept in a field, and each accepted click replaces it. Files go under the
        // SD card path built from "richeer/Ad/reward" plus "/download".
        bnDownloadHelper = helpBuilder
                .setDownloadType(0)
                .setNotice(true, icoBitmap, nameString)
                .setPackName(packageName)
                .setUrl(url)
                .setPath(FileUtils.getSDCardPath("richeer/Ad/reward") + "/download")
                .setOnDownloadListener(downloadListener).build();
        bnDownloadHelper.download();
    }
}
