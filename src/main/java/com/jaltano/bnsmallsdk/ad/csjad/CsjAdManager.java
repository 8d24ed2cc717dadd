/*
 * Wraps the openadsdk (TTAdSdk) library in one lazily created singleton that loads and shows
 * reward videos, full-screen videos, express info-flow ads and banners. init must run first: it
 * resolves an app id from the init entity or the config, sets up TTAdSdk, and stores the context
 * and TTAdManager that every loader uses, with isInit gating them all. Each loader reads the ad
 * unit id and optional game_uid and extra from the entity, builds an AdSlot and reports to the
 * caller's callback as an integer code plus message. Loaded videos are wrapped in a BnCsjAdObject
 * on the load entity, and the show methods take one back from a BnShowEntity, attach listeners and
 * play it on the show Activity. The banner path loads and places the view in one call, keeping the
 * last banner in shownBannerView so the next one replaces it.
 */
package com.jaltano.bnsmallsdk.ad.csjad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnInfoflowResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.entity.BnCsjAdObject;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.List;
import java.util.Map;

/**
 * 穿山甲广告管理类
 * 以单例模式实现
 */
public class CsjAdManager extends BaseAdManager {

    /**
     * Set by init and passed to createAdNative in every loader; the play and banner placement code
     * take their contexts from BnSmallManager instead.
     */
    private Context context;
    /**
     * volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance.
     */
    private static volatile CsjAdManager csjAdManager;
    /**
     * Assigned only when TTAdSdk.init succeeds; each loader creates a fresh TTAdNative from it per
     * call rather than caching one.
     */
    private TTAdManager ttAdManager;
    /**
     * Gate checked by every loader and by showBannerAd; it is true only after an init call in
     * which both SDK steps completed without throwing.
     */
    private boolean isInit = false;
    /**
     * The banner view most recently added by showBannerAd, kept only so the next banner can detach
     * it from its parent first.
     */
    private View shownBannerView;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private CsjAdManager() {

    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from creating two instances.
     */
    public static CsjAdManager getInstance() {
        if (csjAdManager == null) {
            synchronized (CsjAdManager.class) {
                if (csjAdManager == null) {
                    csjAdManager = new CsjAdManager();
                }
            }
        }

        return csjAdManager;
    }

    /**
     * Routes every message in this class through SmallLog under the fixed tag "CsjAdManager".
     */
    private void showLog(String message) {
        SmallLog.show("CsjAdManager", message);
    }

    /**
     * 穿山甲初始化
     *
     * @param context 执行任务环境
     */
    public void init(Context context) {
        // Cleared before any check, so a repeat init that fails on a null context, a missing app
        // id or an SDK exception leaves the loaders refusing with 20011 even if an earlier init
        // had succeeded.
        isInit = false;
        if (context == null) {
            showLog("the context is null , can`t user AATd");
            return;
        }
        // This context is stored before the app id is known, so it is replaced even when init
        // later stops for lack of an app id.
        this.context = context;

        String ttAdAppId = "";
        try {
            // Any exception while reading the init entity is logged and leaves ttAdAppId empty,
            // which then sends the lookup to the config value.
            if (BnSmallManager.getInstance().getInitEntity() != null) {
                ttAdAppId = BnSmallManager.getInstance().getInitEntity().getAdcsj_appid();
            }
        } catch (Exception e) {
            showLog("get ttAdAppId error, " + e.getMessage());
            e.printStackTrace();
        }
        // A missing or empty appid from the init entity is replaced by the config value. An empty
        // value then stops init below.
        if (TextUtils.isEmpty(ttAdAppId)){
            ttAdAppId = BnSmallManager.getInstance().getQdConfigData("adcsj_appid");
        }

        if (TextUtils.isEmpty(ttAdAppId)) {
            showLog("the csjAppId is null , can`t user AATd");
            return;
        }

        try {
            TTAdConfig ttAdConfig = new TTAdConfig.Builder()
                    .appId(ttAdAppId)
                    .appName("SampleSDK")
                    .debug(true)
                    .allowShowNotify(true)
                    .build();
            // If init or getAdManager throws, the catch below skips the assignment of isInit, so
            // ttAdManager may hold a value while isInit stays false.
            TTAdSdk.init(context, ttAdConfig);
            ttAdManager = TTAdSdk.getAdManager();
            // isInit becomes true only when SDK setup did not throw, so the loaders report 20011
            // instead of using a missing ttAdManager.
            isInit = true;

        } catch (Exception e) {
            showLog("create ttAdConfig/ttAdManager/ mTTAdNative error, " + e.getMessage());
            e.printStackTrace();
        }
        // Logged on success and after a caught exception alike; isInit, not this message, tells
        // which happened.
        showLog("csj init finish");
    }

    /**
     * 加载 移动广告
     *
     * @param bnLoadEntity        加载广告所需的数据
     * @param onMoveLoadingResult 广告加载的回调
     */
    public void loadingMoveAd(final BnLoadEntity bnLoadEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        showLog("start loading csj move ad");
        // With no callback there is nowhere to report any outcome, so the load is dropped after
        // the start log.
        if (onMoveLoadingResult == null) {
            return;
        }

        if (!isInit) {
            showLog("load move ad error, don`t init csj");
            onMoveLoadingResult.result(20011, "广告未进行初始化或者初始化失败", bnLoadEntity);
            return;
        }

        // The isInit check above is what guarantees ttAdManager is non-null here.
        TTAdNative ttAdNative = ttAdManager.createAdNative(context);

        // Any exception from a null entity or a missing AdObtainV2Entity leaves codeId null, which
        // the empty check below turns into 20012.
        String codeId = null;
        try {
            codeId = bnLoadEntity.getAdObtainV2Entity().getAdunion_adid();

        } catch (Exception e) { // - AdObtainV2Entity
            e.printStackTrace();

        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("load move ad error, the codeId is null");
            onMoveLoadingResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnLoadEntity);
            return;
        }

        // Both values default to empty. A non-String value throws ClassCastException inside this
        // try: if game_uid is a String and extra an Integer, gameUid keeps its value and extra
        // stays "".
        String gameUid = "";
        String extra = "";
        try {
            if (bnLoadEntity.getParams() != null) {
                if (bnLoadEntity.getParams().containsKey("game_uid")) {
                    gameUid = (String) bnLoadEntity.getParams().get("game_uid");
                }
                if (bnLoadEntity.getParams().containsKey("extra")) {
                    extra = (String) bnLoadEntity.getParams().get("extra");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // adSlot stays null only when the builder throws; here the catch just logs and the null
        // check below reports 20014.
        AdSlot adSlot = null;
        try {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)//广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920) //根据广告平台选择的尺寸，传入同比例尺寸
                    .setUserID(gameUid)//用户id,必传参数
                    .setMediaExtra(extra) //附加参数，可选
                    .build();
        } catch (Exception e) {
            showLog("move create AdSlot error, " + e.getMessage());
            e.printStackTrace();
        }

        if (adSlot == null) {
            onMoveLoadingResult.result(20014, "广告创建失败", bnLoadEntity);
            return;
        }

        try {
            // Results arrive later through this listener; a loaded ad is wrapped in a
            // BnCsjAdObject and stored on the same bnLoadEntity before code 5 is reported, so the
            // caller gets the entity that now carries the playable ad.
            ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    showLog("move error, " + code + "  " + message);
                    // The SDK's error code and message are folded into one text by
                    // BaseModel.getHttpErrorMsg, while the callback code is always 20021.
                    onMoveLoadingResult.result(20021, BaseModel.getHttpErrorMsg(code, message), bnLoadEntity);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                    showLog("move onRewardVideoAdLoad");
                    BnCsjAdObject bnCsjAdObject = new BnCsjAdObject();
                    bnCsjAdObject.setTtRewardVideoAd(ttRewardVideoAd);
                    bnLoadEntity.setBnAdObject(bnCsjAdObject);
                    onMoveLoadingResult.result(5, UIManager.getText(BnR.string.bn_tips_ad_loading_success), bnLoadEntity);
                }

                @Override
                public void onRewardVideoCached() {
                    // Caching is only logged; success is already reported from
                    // onRewardVideoAdLoad.
                    showLog("move onRewardVideoCached");
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown synchronously by loadRewardVideoAd land here; failures
            // reported by the SDK arrive through onError with the same code 20021.
            e.printStackTrace();
            showLog("load move catch " + e.getMessage());
            onMoveLoadingResult.result(20021, "激励视频加载失败," + e.getMessage(), bnLoadEntity);
        }
    }

    /**
     * 显示 移动广告
     *
     * @param bnShowEntity 显示广告所需的数据
     * @param onMoveResult 广告显示的回调
     */
    public void showMoveAd(BnShowEntity bnShowEntity, final OnMoveResult onMoveResult) {
        showLog("will show move ad");
        // A null entity, a non-BnCsjAdObject ad object or one without a reward video all end with
        // ttRewardVideoAd null and code 20032.
        TTRewardVideoAd ttRewardVideoAd = null;
        try {
            if (bnShowEntity.getAdObject() instanceof BnCsjAdObject) {
                BnCsjAdObject bnCsjAdObject = (BnCsjAdObject) bnShowEntity.getAdObject();
                ttRewardVideoAd = bnCsjAdObject.getTtRewardVideoAd();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ttRewardVideoAd != null) {
            showLog("get cache ad success");
            playMove(bnShowEntity, ttRewardVideoAd, onMoveResult);

        } else {
            showLog("get cache ad error");
            onMoveResult.result(20032, "获取广告对象失败");
        }
    }

    /**
     * Listeners are set before showRewardVideoAd so that the first events of the show reach
     * onMoveResult; it reports 1 on show, 3 on bar click, 2 on close, 4 or 6 from reward
     * verification and 20030 on video error or skip.
     */
    public void playMove(final BnShowEntity bnShowEntity, TTRewardVideoAd ttRewardVideoAd, final OnMoveResult onMoveResult) {
        showLog("will play move ad");
        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                showLog("move onAdShow");
                onMoveResult.result(1, UIManager.getText(BnR.string.bn_tips_ad_show));
            }

            @Override
            public void onAdVideoBarClick() {
                showLog("move onAdVideoBarClick");
                onMoveResult.result(3, UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onAdClose() {
                showLog("move onAdClose");
                onMoveResult.result(2, UIManager.getText(BnR.string.bn_tips_ad_close));
            }

            @Override
            public void onVideoComplete() {
                // Completion is only logged; the reward result is reported through onRewardVerify.
                showLog("move onVideoComplete");
            }

            @Override
            public void onVideoError() {
                showLog("move onVideoError");
                onMoveResult.result(20030, UIManager.getText(BnR.string.bn_tips_ad_show_error));
            }

            /**
             *
             * rewardVerify：是否有效
             * rewardAmount：amount=0时，说明激励配置中发奖数量为0； amount>0时，说明激励配置中发奖数量>0，接入方根据amount的实际数量发奖；
             * rewardName：激励配置中名称，接入方根据rewardName的实际名称发奖；
             *
             */
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                showLog("move onRewardVerify, " + rewardVerify + " " + rewardAmount + " " + rewardName);
                // The reward details are stored on bnShowEntity before the callback runs, so the
                // code 4 or 6 handler can read them from the entity.
                bnShowEntity.setRewardExtra(rewardVerify, rewardAmount, rewardName);
                if (rewardVerify) {
                    onMoveResult.result(4, UIManager.getText(BnR.string.bn_tips_ad_show_reward));
                } else {
                    onMoveResult.result(6, UIManager.getText(BnR.string.bn_tips_ad_show_error));
                }
            }

            @Override
            public void onSkippedVideo() {
                showLog("move onSkippedVideo");
                // A skip is reported with the same code 20030 as a video error, unlike the
                // full-screen path, which uses 7.
                onMoveResult.result(20030, UIManager.getText(BnR.string.bn_tips_ad_skip));
            }
        });

        // Every download callback only logs its progress values; none of them reach onMoveResult.
        ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                showLog("move onIdle");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadActive, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadPaused, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                showLog("move onDownloadFailed, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                showLog("move onDownloadFinished, " + totalBytes + "  " + fileName + "  " + appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                showLog("move onInstalled, " + fileName + "  " + appName);
            }

        });

        // The SDK call needs an Activity; any other show context, including null, reports 20030
        // and the ad is not shown, though the listeners stay attached.
        Context adContext = BnSmallManager.getInstance().getShowAdContext();

        if (adContext instanceof Activity) {
            ttRewardVideoAd.showRewardVideoAd((Activity) adContext);
        } else {
            showLog("move onVideoError");
            onMoveResult.result(20030, UIManager.getText(BnR.string.bn_tips_ad_show_error));
        }
    }


    /**
     * 加载 全屏视频广告
     *
     * @param bnLoadEntity        加载广告所需的数据
     * @param onMoveLoadingResult 广告加载的回调
     */
    public synchronized void loadingFullScreenVideoAd(final BnLoadEntity bnLoadEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        if (onMoveLoadingResult == null) {
            return;
        }

        // Unlike loadingMoveAd, the start log comes after the null-callback check, so a call
        // without a callback leaves no log.
        showLog("start loading csj FullScreenVideo ad");

        if (!isInit) {
            showLog("don`t init csj");
            onMoveLoadingResult.result(20011, "广告未进行初始化或者初始化失败", bnLoadEntity);
            return;
        }

        TTAdNative ttAdNative = ttAdManager.createAdNative(context);

        // Same rule as the reward loader: any failure reading the ad unit id ends in 20012.
        String codeId = null;
        try {
            codeId = bnLoadEntity.getAdObtainV2Entity().getAdunion_adid();

        } catch (Exception e) { // - AdObtainV2Entity
            e.printStackTrace();

        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("the codeId is null");
            onMoveLoadingResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnLoadEntity);
            return;
        }

        String gameUid = "";
        String extra = "";
        try {
            if (bnLoadEntity.getParams() != null) {
                if (bnLoadEntity.getParams().containsKey("game_uid")) {
                    gameUid = (String) bnLoadEntity.getParams().get("game_uid");
                }
                if (bnLoadEntity.getParams().containsKey("extra")) {
                    extra = (String) bnLoadEntity.getParams().get("extra");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Here a builder exception reports 20014 and returns inside the catch, so the null check
        // below is reached only when build() returned null.
        AdSlot adSlot = null;
        try {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)//广告位id
                    .setSupportDeepLink(true)
                    .setOrientation(1) //期望视频的播放方向
                    .setImageAcceptedSize(1080, 1920) //根据广告平台选择的尺寸，传入同比例尺寸
                    .setUserID(gameUid)//用户id,必传参数
                    .setMediaExtra(extra) //附加参数，可选
                    .build();
        } catch (Exception e) {
            showLog("move create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            onMoveLoadingResult.result(20014, "广告创建失败", bnLoadEntity);
            return;
        }

        if (adSlot == null) {
            onMoveLoadingResult.result(20014, "广告创建失败", bnLoadEntity);
            return;
        }

        try {
            // A loaded ad is stored through setTtFullScreenVideoOb on a new BnCsjAdObject, which
            // is the field showFullScreenMoveAd reads back.
            ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    showLog("move error, " + code + "  " + message);
                    onMoveLoadingResult.result(20021, BaseModel.getHttpErrorMsg(code, message), bnLoadEntity);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                    showLog("move onRewardVideoAdLoad");
                    BnCsjAdObject bnCsjAdObject = new BnCsjAdObject();
                    bnCsjAdObject.setTtFullScreenVideoOb(ttFullScreenVideoAd);
                    bnLoadEntity.setBnAdObject(bnCsjAdObject);
                    onMoveLoadingResult.result(5, UIManager.getText(BnR.string.bn_tips_ad_loading_success), bnLoadEntity);
                }

                @Override
                public void onFullScreenVideoCached() {
                    showLog("move onFullScreenVideoCached");
                }


            });

        } catch (Exception e) {
            // Covers only synchronous throws from loadFullScreenVideoAd; the message here does not
            // include the exception text.
            e.printStackTrace();
            showLog("load fullscreen move catch " + e.getMessage());
            onMoveLoadingResult.result(20021, "全屏视频加载失败", bnLoadEntity);
        }

    }


    /**
     * 显示 全屏视频广告
     *
     * @param bnShowEntity 显示广告所需的数据
     * @param onMoveResult 广告显示的回调
     */
    public void showFullScreenMoveAd(final BnShowEntity bnShowEntity, final OnMoveResult onMoveResult) {
        showLog("will show fullscreen move ad");
        // As in showMoveAd, every failure to find a full-screen ad on the show entity ends in code
        // 20032.
        TTFullScreenVideoAd ttFullScreenVideoAd = null;
        try {
            if (bnShowEntity.getAdObject() instanceof BnCsjAdObject) {
                BnCsjAdObject bnCsjAdObject = (BnCsjAdObject) bnShowEntity.getAdObject();
                ttFullScreenVideoAd = bnCsjAdObject.getTtFullScreenVideoOb();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ttFullScreenVideoAd != null) {
            showLog("get fullscreen ad cache success");
            playFullScreenMove(bnShowEntity, ttFullScreenVideoAd, onMoveResult);

        } else {
            showLog("get fullscreen ad cache error");
            onMoveResult.result(20032, "获取广告对象失败");
        }
    }

    /**
     * Reports 1 on show, 3 on bar click, 2 on close and 7 on skip; completion is only logged.
     */
    public void playFullScreenMove(final BnShowEntity bnShowEntity, TTFullScreenVideoAd ttFullScreenVideoAd, final OnMoveResult onMoveResult) {
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                showLog("ful move onAdShow");
                onMoveResult.result(1, UIManager.getText(BnR.string.bn_tips_ad_show));
            }

            @Override
            public void onAdVideoBarClick() {
                showLog("ful move onAdVideoBarClick");
                onMoveResult.result(3, UIManager.getText(BnR.string.bn_tips_ad_click));
            }

            @Override
            public void onAdClose() {
                showLog("ful move onAdClose");
                onMoveResult.result(2, UIManager.getText(BnR.string.bn_tips_ad_close));
            }

            @Override
            public void onVideoComplete() {
                showLog("ful move onVideoComplete");
            }

            @Override
            public void onSkippedVideo() {
                showLog("ful move onSkippedVideo");
                onMoveResult.result(7, UIManager.getText(BnR.string.bn_tips_ad_skip));
            }
        });

        // A non-Activity show context reports 20030 and the ad is not shown.
        Context adContext = BnSmallManager.getInstance().getShowAdContext();

        if (adContext instanceof Activity) {
            ttFullScreenVideoAd.showFullScreenVideoAd((Activity) adContext);
        } else {
            showLog("move onVideoError");
            onMoveResult.result(20030, UIManager.getText(BnR.string.bn_tips_ad_show_error));
        }
    }


    //========信息流广告 start========

    /**
     * 加载信息流广告
     *
     * @param bnLoadEntity         加载广告所需的数据
     * @param onInfoflowResult 广告加载的回调
     */
    public void loadingInfoflowAd(final BnLoadEntity bnLoadEntity, final OnInfoflowResult onInfoflowResult) {

        // Without a callback nothing is logged or loaded.
        if (onInfoflowResult == null) {
            return;
        }

        showLog("start loading csj infoflow ad");

        if (!isInit) {
            showLog("don`t init csj");
            onInfoflowResult.result(20011, "广告未进行初始化或者初始化失败", bnLoadEntity);
            return;
        }

        TTAdNative ttAdNative = ttAdManager.createAdNative(context);

        String codeId = null;
        try {
            codeId = bnLoadEntity.getAdObtainV2Entity().getAdunion_adid();

        } catch (Exception e) { // - AdObtainV2Entity
            e.printStackTrace();

        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("the codeId is null");
            onInfoflowResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnLoadEntity);
            return;
        }

        // Default express view size in SDK units when params give no width or height.
        float width = 350;
        float height = 350;

        String gameUid = "";
        String extra = "";
        try {

            // Values are read through String.valueOf, so the Integer 300 and the String "300" both
            // give 300.0f. A parse failure on width skips height, game_uid and extra too, leaving
            // all of them at their defaults.
            Map<String,Object> params = bnLoadEntity.getParams();
            if (params != null){
                if (params.containsKey("width")){
                    width = Float.parseFloat(String.valueOf(params.get("width")));
                }

                if (params.containsKey("height")){
                    height = Float.parseFloat(String.valueOf(params.get("height")));
                }

                if (params.containsKey("game_uid")) {
                    gameUid = (String) bnLoadEntity.getParams().get("game_uid");
                }
                if (params.containsKey("extra")) {
                    extra = (String) bnLoadEntity.getParams().get("extra");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        AdSlot adSlot = null;
        try {
            // setAdCount(1) matches the handler below, which only uses the first ad in the
            // returned list.
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)//广告位id
                    .setSupportDeepLink(true)
                    .setAdCount(1)//请求广告数量
                    .setExpressViewAcceptedSize(width,height) //用户可自定义模板宽高
                    .setImageAcceptedSize(640, 320) //根据广告平台选择的尺寸，传入同比例尺寸
                    .setUserID(gameUid)//用户id,必传参数
                    .setMediaExtra(extra) //附加参数，可选
                    .build();
        } catch (Exception e) {
            showLog("infoflow create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            onInfoflowResult.result(20014, "广告创建失败", bnLoadEntity);
            return;
        }

        try {

            // The CsjInfoflowAd is built on the load context and attached to the entity before the
            // request starts, so the entity holds it whether the load succeeds or fails.
            final Context adContext = BnSmallManager.getInstance().getLoadAdContext();
            final CsjInfoflowAd csjInfoflowAd = new CsjInfoflowAd(adContext);
            bnLoadEntity.setBnAdObject(csjInfoflowAd);

            ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    showLog("infoflow error, " + code + "  " + message);
                    onInfoflowResult.result(20021, BaseModel.getHttpErrorMsg(code, message), bnLoadEntity);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // A null or empty list is reported as 20021, the same code as an SDK error.
                    if (list == null || list.isEmpty()){
                        onInfoflowResult.result(20021, "信息流广告加载失败，无法正常获取广告数据", bnLoadEntity);
                        return;
                    }

                    TTNativeExpressAd ttNativeExpressAd = list.get(0);
                    if (ttNativeExpressAd != null){

                        // The listener is given to csjInfoflowAd.load before render() is called;
                        // its success sends 5 and its fail maps the code through getHttpErrorMsg
                        // under 20021.
                        csjInfoflowAd.load(ttNativeExpressAd, bnLoadEntity, new CsjInfoflowAd.OnLoadListener() {
                            @Override
                            public void success(CsjInfoflowAd csjInfoflowAd) {
                                onInfoflowResult.result(5, UIManager.getText(BnR.string.bn_tips_ad_loading_success), bnLoadEntity);
                            }

                            @Override
                            public void fail(int code, String msg) {
                                onInfoflowResult.result(20021, BaseModel.getHttpErrorMsg(code, msg), bnLoadEntity);
                            }
                        });

                        showLog("infoflow ad will render");
                        ttNativeExpressAd.render();
                    }
                }

            });

        } catch (Throwable e) {
            e.printStackTrace();
            showLog("load infoflow catch " + e.getMessage());
            onInfoflowResult.result(20021, "信息流广告加载失败", bnLoadEntity);
        }

    }

    //========信息流广告 end========


    //======Banner广告 start=========

    /**
     * 加载并显示Banner广告
     *
     * @param bnShowEntity     显示广告所需的数据
     * @param onBannerAdResult 广告显示的回调
     */
    public void showBannerAd(final BnShowEntity bnShowEntity, final OnBannerAdResult onBannerAdResult) {
        // Loads and places a banner in one call; without a callback nothing is done.
        if (onBannerAdResult == null)
            return;

        if (!isInit) {
            showLog("show banner ad error, don`t init csj");
            onBannerAdResult.result(20011, "广告未进行初始化或者初始化失败", bnShowEntity);
            return;
        }

        TTAdNative ttAdNative = ttAdManager.createAdNative(context);

        String codeId = null;
        try {
            // Unlike the loaders, the ad unit id comes from the show entity, because no separate
            // load step exists for banners.
            codeId = bnShowEntity.getAdObtainV2Entity().getAdunion_adid();

        } catch (Exception e) { // - AdObtainV2Entity
            e.printStackTrace();

        }
        if (TextUtils.isEmpty(codeId)) {
            showLog("the codeId is null");
            onBannerAdResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnShowEntity);
            return;
        }
        String gameUid = "";
        String extra = "";
        try {
            Map<String, Object> params = bnShowEntity.getParams();

            if (params != null) {
                if (params.containsKey("game_uid")) {
                    gameUid = (String) params.get("game_uid");
                }
                if (params.containsKey("extra")) {
                    extra = (String) params.get("extra");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        AdSlot adSlot = null;
        try {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)//广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 300) //根据广告平台选择的尺寸，传入同比例尺寸
                    .setUserID(gameUid)//用户id,必传参数
                    .setMediaExtra(extra) //附加参数，可选
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            onBannerAdResult.result(20014, "广告创建失败", bnShowEntity);
            return;
        }


        showLog("start banner");
        // Not wrapped in a try, unlike the other loaders, so an exception thrown synchronously by
        // loadBannerAd reaches the caller.
        ttAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {

            @Override
            public void onError(int code, String message) {
                showLog("bannner error " + code + "  " + message);
                onBannerAdResult.result(20021, BaseModel.getHttpErrorMsg(code, message), bnShowEntity);
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                showLog("bannner onBannerAdLoad ");

                View bannerView = ttBannerAd.getBannerView();
                if (bannerView == null) {
                    showLog("the codeId is null");
                    onBannerAdResult.result(20015, "获取广告控件失败", bnShowEntity);
                    return;
                }

                // Code 5 is sent before the view is placed, so a later failure to find the content
                // view gives the caller 5 followed by 20015.
                onBannerAdResult.result(5, "banner广告加载成功", bnShowEntity);

                // Screen size comes from BnSmallManager's context; it is the base for all the
                // percentage conversions below.
                int screenWidth = DeviceInfoManager.getScreenWidth(BnSmallManager.getInstance().getContext());
                int screenHeight = DeviceInfoManager.getScreenHeight(BnSmallManager.getInstance().getContext());
                // The default location "7" is a code that getBannerLocation maps to a gravity. A
                // location value of any type is read through its string form.
                String location = "7";
                int offsetX = 0;
                int offsetY = 0;
                // Defaults: full screen width, the banner's own height, no offset, and a 3000 ms
                // slide interval.
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                int interval = 3 * 1000;

                Map<String, Object> params = bnShowEntity.getParams();
                if (params != null) {

                    if (params.containsKey("location")) {
                        // String.valueOf accepts any value type, so an Integer 7 and the String
                        // "7" give the same location.
                        location = String.valueOf(params.get("location"));
                    }

                    // 偏移量与宽高均为屏幕尺寸的百分比
                    if (params.containsKey("offsetX")) {
                        try {
                            // The cast requires a String: an Integer 10 throws ClassCastException,
                            // which is caught and leaves offsetX at 0.
                            int ratioX = Integer.parseInt((String) params.get("offsetX"));
                            // Multiplying first keeps the remainder: with screenWidth 1079 and
                            // offsetX "10", 1079*10/100 = 107 px.
                            offsetX = screenWidth * ratioX / 100;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (params.containsKey("offsetY")) {
                        try {
                            int ratioY = Integer.parseInt((String) params.get("offsetY"));
                            // Same as offsetX: with screenHeight 1919 and offsetY "5", 1919*5/100 =
                            // 95 px.
                            offsetY = screenHeight * ratioY / 100;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (params.containsKey("width")) {
                        // A zero screen width keeps MATCH_PARENT, because 0*ratio/100 would give a
                        // zero-width view instead of the default.
                        if (screenWidth != 0) {
                            try {
                                int ratioWidth = Integer.parseInt((String) params.get("width"));
                                // The value is a percentage of screen width: a width of 1080 and
                                // "50" give 1080*50/100 = 540 px. A parse failure leaves width at
                                // MATCH_PARENT.
                                width = screenWidth * ratioWidth / 100;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Height is read from the key "hight" as a percentage of screen height: 1920
                    // and "10" give 192 px, while a zero screen height keeps WRAP_CONTENT.
                    if (params.containsKey("hight")) {
                        if (screenHeight != 0) {
                            try {
                                int ratioHeight = Integer.parseInt((String) params.get("hight"));
                                height = screenHeight * ratioHeight / 100;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (params.containsKey("interval")) {
                        try {
                            String intervalStr = (String) params.get("interval");
                            // The parameter is read in seconds and multiplied to milliseconds: "5"
                            // becomes 5000. A parse failure, like a missing key, keeps the default
                            // of 3 seconds.
                            interval = Integer.parseInt(intervalStr);
                            interval = interval * 1000;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // The location string is turned into a gravity that the margins below then offset
                // from.
                int gravity = getBannerLocation(location);

                // FrameLayout.LayoutParams is needed for the gravity field; margins are applied as
                // left and top only.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);//注意使用FrameLayout.LayoutParams
                lp.gravity = gravity;
                lp.leftMargin = offsetX;
                lp.topMargin = offsetY;
                bannerView.setLayoutParams(lp);

                ViewGroup viewGroup = SdkUtils.getMainContentView();
                // Checked after the view is prepared but before the interval and listeners are
                // set, so on failure the banner is never attached.
                if (viewGroup == null) {
                    showLog("get viewgroup is null");
                    onBannerAdResult.result(20015, "获取广告控件失败", bnShowEntity);
                    return;
                }

                // The interval in ms is applied before the view is attached.
                ttBannerAd.setSlideIntervalTime(interval);
                // A banner from an earlier show is removed first, so banners do not stack.
                if (shownBannerView != null && shownBannerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) shownBannerView.getParent()).removeView(shownBannerView);
                }
                // Recorded before the add so that the next showBannerAd can detach this view.
                shownBannerView = bannerView;
                viewGroup.addView(bannerView);
                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        showLog("bannner onAdClicked " + type);

                        // type is shown 1-based in the message: a type of 0 gives "点击第1个banner".
                        onBannerAdResult.result(3, "点击第" + (type + 1) + "个banner", bnShowEntity);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        showLog("bannner onAdShow " + type);
                        // Code 1 is sent on every show callback, not only the first.
                        onBannerAdResult.result(1, "Banner广告展示", bnShowEntity);
                    }
                });

                //设置dislike监听
                ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        showLog("bannner onSelected " + position + "  " + value);
                        // The banner is removed from the same container it was added to.
                        viewGroup.removeView(bannerView);
                        // shownBannerView still points at the removed view, but with no parent the
                        // next show's detach check skips it.
                        onBannerAdResult.result(2, "Banner关闭", bnShowEntity);
                    }

                    @Override
                    public void onCancel() {
                        showLog("bannner onCancel ");

                    }
                });

            }
        });
    }


    //======Banner广告 end=========


    //=======开屏广告 start========

    public interface OnSplashAdListener {
        /**
         * Callback set for a splash ad: click and show pass the view and a type, errors pass a
         * code and message, and the rest signal start, skip, time end and time out.
         */
        void onClick(View view, int type);

        void onError(int code, String message);

        void onShow(View view, int type);

        void onSkip();

        void onStart();

        void onTimeEnd();

        void onTimeOut();
    }

//=======开屏广告 end========

}
