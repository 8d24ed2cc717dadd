/*
 * Loads and shows rewarded video ads and shows banner ads through the com.qq.e ad SDK, reporting
 * each event to the caller's callback as a numeric status code with a message. loadingMoveAd
 * creates one GdtAdMoveHelper per request; the helper owns the RewardVideoAD and relays its SDK
 * events. On load success the helper is wrapped in a BnGdtAdObject and stored on the BnLoadEntity.
 * showMoveAd later takes it back from the BnShowEntity's ad object, so a load must succeed before
 * a show can. showBannerAd turns percentage params into a layout, builds a BannerView and adds it
 * to the main content view, replacing any earlier banner.
 */
package com.jaltano.bnsmallsdk.ad.gdtad;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.ad.BaseAdManager;
import com.jaltano.bnsmallsdk.ad.OnBannerAdResult;
import com.jaltano.bnsmallsdk.ad.OnMoveLoadingResult;
import com.jaltano.bnsmallsdk.ad.OnMoveResult;
import com.jaltano.bnsmallsdk.ad.entity.BnGdtAdObject;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * 广点通广告管理类
 */
public class GdtAdManager extends BaseAdManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GdtAdManager gdtAdManager = null;

    /**
     * Lazy singleton: the unlocked null check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads from each creating one.
     */
    public static GdtAdManager getInstance() {
        if (gdtAdManager == null) {
            synchronized (GdtAdManager.class) {
                if (gdtAdManager == null) {
                    gdtAdManager = new GdtAdManager();
                }
            }
        }
        return gdtAdManager;
    }


    private GdtAdManager() {
    }


    /**
     * 加载激励视频广告
     *
     * @param onMoveLoadingResult 返回加载状态
     */
    public synchronized void loadingMoveAd(final BnLoadEntity bnLoadEntity, final OnMoveLoadingResult onMoveLoadingResult) {
        // synchronized only serialises this setup; the load result arrives later through the
        // helper's listener. Results are 5 on success, 20012 for missing configuration and 20021
        // for a load failure.
        SmallLog.show("GdtAdManager", "start loading gdt move Ad");
        // With no callback there is nowhere to report a result, so nothing is loaded.
        if (onMoveLoadingResult == null) {
            return;
        }

        String codeId = null;
        // A null entity or a missing config object throws here and is caught, leaving codeId null
        // so the empty check below reports 20012.
        try {
            codeId = bnLoadEntity.getAdObtainV2Entity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            SmallLog.show("GdtAdManager", "the codeId is null");
            onMoveLoadingResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnLoadEntity);
            return;
        }

        String adAppId = getAppId();
        if (TextUtils.isEmpty(adAppId)) {
            onMoveLoadingResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnLoadEntity);
            return;
        }

        try {
            // A fresh helper per call keeps each load's state and callbacks separate.
            final GdtAdMoveHelper gdtAdMoveHelper = new GdtAdMoveHelper();
            // Resets the state to 0 before the SDK object exists, so isLoaded() stays false until
            // onADLoad arrives.
            gdtAdMoveHelper.loadingAd();
            // The helper's listener is handed to the SDK here, so every load and show event for
            // this ad reaches the helper.
            RewardVideoAD rewardVideoAD = new RewardVideoAD(BnSmallManager.getInstance().getContext(), adAppId, codeId, gdtAdMoveHelper.getRewardVideoADListener());
            // The ad must be set before loadAD, because isLoaded() needs a non-null RewardVideoAD
            // once onADLoad sets the state to 1.
            gdtAdMoveHelper.setRewardVideoAD(rewardVideoAD);
            // Registered before loadAD so that an onADLoad or onError arriving from the SDK finds
            // a callback to forward to.
            gdtAdMoveHelper.setOnRewardLoadingCallBack(new OnRewardLoadingCallBack() {
                @Override
                public void loading() {
                    // Only a successful load attaches the helper to the entity, which is where
                    // showMoveAd looks for it.
                    BnGdtAdObject bnGdtAdObject = new BnGdtAdObject();
                    bnGdtAdObject.setGdtAdMoveHelper(gdtAdMoveHelper);
                    bnLoadEntity.setBnAdObject(bnGdtAdObject);
                    onMoveLoadingResult.result(5, "广告加载成功", bnLoadEntity);
                }

                @Override
                public void error(AdError adError) {
                    // The SDK error code and message go through BaseModel.getHttpErrorMsg, which
                    // receives a fallback text prefixed with the video load failure notice.
                    onMoveLoadingResult.result(20021, BaseModel.getHttpErrorMsg(adError.getErrorCode(), "视频加载失败，" + adError.getErrorMsg()), bnLoadEntity);
                }
            });
            rewardVideoAD.loadAD();

        } catch (Exception e) {
            e.printStackTrace();
            // Covers failures thrown while building or starting the load, as opposed to errors the
            // SDK reports through its listener.
            onMoveLoadingResult.result(20021, "激励视频加载失败", bnLoadEntity);
        }
    }


    /**
     * 显示激励视频广告
     *
     * @param bnShowEntity 封装参数
     * @param onMoveResult 广告回调
     */
    public void showMoveAd(final BnShowEntity bnShowEntity, final OnMoveResult onMoveResult) {
        // Reports 20032 when no loaded helper is found; otherwise the show events are passed on
        // through playMove.
        SmallLog.show("GdtAdManager", "start show gdt move Ad");
        if (onMoveResult == null) {
            return;
        }
        // 获取 广告对象
        GdtAdMoveHelper gdtAdMoveHelper = null;
        try {
            // A null entity or an ad object from another source leaves the helper null, and that
            // ends in 20032.
            if (bnShowEntity.getAdObject() instanceof BnGdtAdObject) {
                BnGdtAdObject bnGdtAdObject = (BnGdtAdObject) bnShowEntity.getAdObject();
                gdtAdMoveHelper = bnGdtAdObject.getGdtAdMoveHelper();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // isLoaded() is true only in state 1, and showAd moves the state to 2, so a second show of
        // the same helper is refused with 20032.
        if (gdtAdMoveHelper != null && gdtAdMoveHelper.isLoaded()) {
            playMove(gdtAdMoveHelper, bnShowEntity, onMoveResult);
        } else {
            onMoveResult.result(20032, "获取广告对象失败");
        }
    }


    /**
     * Maps helper show events to status codes: 1 exposed, 4 rewarded, 3 clicked, 2 closed, and
     * 20030 for an error or an invalid ad. The caller must pass a helper whose isLoaded() is true,
     * as showMoveAd does.
     */
    public void playMove(GdtAdMoveHelper gdtAdMoveHelper, final BnShowEntity bnShowEntity, final OnMoveResult onMoveResult) {
        gdtAdMoveHelper.showAd(new OnRewardShowCallBack() {
            @Override
            public void onADExpose() {
                //视频展示
                onMoveResult.result(1, "展示激励视频");
            }

            @Override
            public void onReward() {
                //激励视频看成功
                onMoveResult.result(4, "视频观看成功");
            }

            @Override
            public void onADClick() {
                //视频广告点击
                onMoveResult.result(3, "视频广告点击");
            }

            // Playback completion has no status code; the reward is reported separately through
            // onReward.
            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClose() {
                //关闭视频
                onMoveResult.result(2, "关闭视频");
            }

            @Override
            public void onError(AdError adError) {
                //广告展示失败
                onMoveResult.result(20030, BaseModel.getHttpErrorMsg(adError.getErrorCode(), "视频播放失败，" + adError.getErrorMsg()));
            }

            @Override
            public void invalid() {
                //广告展示失败，广告失效
                onMoveResult.result(20030, "广告播放失败，广告失效");
            }
        });
    }


    /**
     * 加载Banner广告
     *
     * @param bnShowEntity       广告配置
     * @param onBannerAdResult   广告接口
     */
    public void showBannerAd(final BnShowEntity bnShowEntity, final OnBannerAdResult onBannerAdResult) {
        // Reports 20012 for missing configuration and 20015 when the view cannot be added. Later
        // load, exposure, click and close events arrive through the banner listener.
        if (onBannerAdResult == null) {
            return;
        }
        String codeId = null;
        // A null entity or missing config throws here and is caught, so codeId stays null and
        // 20012 is reported.
        try {
            codeId = bnShowEntity.getAdObtainV2Entity().getAdunion_adid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)) {
            onBannerAdResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnShowEntity);
            return;
        }

        String adAppId = getAppId();
        if (TextUtils.isEmpty(adAppId)) {
            onBannerAdResult.result(20012, "广告配置失败，请检查广告参数是否正确", bnShowEntity);
            return;
        }

        // With null params every placement value keeps its default below.
        Map<String, Object> params = bnShowEntity.getParams();

        // 屏幕尺寸信息
        int screenWidth = DeviceInfoManager.getScreenWidth(BnSmallManager.getInstance().getContext());
        // Screen sizes are the base for every percentage param below.
        int screenHeight = DeviceInfoManager.getScreenHeight(BnSmallManager.getInstance().getContext());
        // 位置
        String location = "7";
        // 默认位移配置
        int offsetX = 0;
        int offsetY = 0;
        // MATCH_PARENT and WRAP_CONTENT are the defaults when width or height is not configured.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int interval = 0;
        boolean closable = false;

        // 位移配置
        if (params != null) {
            if (params.containsKey("location")) {
                // A value of any type is read through its string form.
                location = String.valueOf(params.get("location"));
            }

            // Each numeric param must be a String holding an integer. A value of another type or
            // an unparsable value is caught, and the default is kept.
            if (params.containsKey("offsetX")) {
                try {
                    String offsetXText = (String) params.get("offsetX");
                    int percent = Integer.parseInt(offsetXText);
                    // The offset is a percentage of the screen, multiplied before dividing.
                    // For example, width 1079 and "50" gives 1079*50/100 = 539.
                    offsetX = screenWidth * percent / 100;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (params.containsKey("offsetY")) {
                try {
                    String offsetYText = (String) params.get("offsetY");
                    int percent = Integer.parseInt(offsetYText);
                    // Same percentage rule; for example, height 2000 and "10" gives 2000*10/100 =
                    // 200.
                    offsetY = screenHeight * percent / 100;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When the screen width is 0, the width stays MATCH_PARENT instead of becoming 0.
            if (params.containsKey("width") && screenWidth != 0) {
                try {
                    String widthText = (String) params.get("width");
                    int percent = Integer.parseInt(widthText);
                    width = screenWidth * percent / 100;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The height is read from the key "hight"; for example, height 2000 and "8" gives 160.
            if (params.containsKey("hight") && screenHeight != 0) {
                try {
                    String heightText = (String) params.get("hight");
                    int percent = Integer.parseInt(heightText);
                    height = screenHeight * percent / 100;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 配置交替时间（单位：秒）
            if (params.containsKey("interval")) {
                // The configured interval is in seconds and is multiplied to milliseconds; for
                // example, "30" becomes 30000. With no key it stays 0.
                try {
                    String intervalText = (String) params.get("interval");
                    interval = Integer.parseInt(intervalText);
                    interval = interval * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 是否可关闭，0不可关闭，1可关闭
            if (params.containsKey("closable")) {
                try {
                    String closableText = (String) params.get("closable");
                    // A value of "1" makes the banner closable and "0" leaves it not closable; a
                    // null value throws, is caught, and leaves false.
                    closable = "1".endsWith(closableText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 匹配广告位置
        int gravity = getBannerLocation(location);

        // BannerView needs an Activity, so the shared context must be one for this cast to hold.
        final BannerView banner = new BannerView((Activity) BnSmallManager.getInstance().getContext(), ADSize.BANNER, adAppId, codeId);
        // interval holds the value converted above, or 0 when it is not configured.
        banner.setRefresh(interval);
        banner.setShowClose(closable);
        // Listener events become status codes: 5 received, 1 exposed, 3 clicked, 2 closed, and
        // 20030 when no ad is available.
        banner.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                // A failed banner is detached from its parent so an empty view does not stay on
                // screen.
                SmallLog.show("GdtAdManager", "onNoAD " + error.getErrorCode());
                // A banner that failed to load is taken off the screen.
                if (banner.getParent() instanceof ViewGroup) {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
                //Banner广告加载失败
                onBannerAdResult.result(20030, BaseModel.getHttpErrorMsg(error.getErrorCode(), error.getErrorMsg()), bnShowEntity);
            }

            @Override
            public void onADExposure() {
                super.onADExposure();
                SmallLog.show("GdtAdManager", "onADExposure");
                //banner广告展示
                onBannerAdResult.result(1, "Banner广告展示", bnShowEntity);
            }

            @Override
            public void onADReceiv() {
                SmallLog.show("GdtAdManager", "onADReceiv");
                //banner广告加载完成
                onBannerAdResult.result(5, "Banner加载完成", bnShowEntity);
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
                SmallLog.show("GdtAdManager", "onADClicked");
                //banner广告点击
                onBannerAdResult.result(3, "点击广告", bnShowEntity);
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                SmallLog.show("GdtAdManager", "onADClosed");
                // A closed banner is taken off the screen.
                if (banner.getParent() instanceof ViewGroup) {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
                //关闭广告
                onBannerAdResult.result(2, "关闭广告", bnShowEntity);
            }
        });

        try {
            // The load starts before the banner is attached; the listener removes the banner from
            // whatever parent it has when a failure or close arrives.
            banner.loadAD();
            // Width and height are pixel values or the MATCH_PARENT and WRAP_CONTENT defaults.
            // Gravity sets the anchor, and the offsets become left and top margins.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = gravity;
            lp.leftMargin = offsetX;
            lp.topMargin = offsetY;
            banner.setLayoutParams(lp);

            // The banner is added to the main content view with FrameLayout params, so gravity and
            // margins apply as long as that view is a FrameLayout. A banner from an earlier show is
            // removed first, so banners do not stack.
            ViewGroup viewGroup = SdkUtils.getMainContentView();
            // Walking from the last child down keeps the indices of children not yet visited valid
            // after each removal.
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                if (viewGroup.getChildAt(i) instanceof BannerView) {
                    viewGroup.removeViewAt(i);
                }
            }
            viewGroup.addView(banner);
        } catch (Exception e) {
            // Reached if the content view cannot be obtained or changed; loadAD has already been
            // called by then.
            e.printStackTrace();
            //Banner广告加载失败
            onBannerAdResult.result(20015, "获取广告控件失败", bnShowEntity);
        }
    }


    /**
     * 激励视频广告帮助类
     */
    public static class GdtAdMoveHelper {

        /**
         * Moves from 0 to 1 when onADLoad arrives and to 2 when showAd is called. A load error
         * while not in state 2 resets it to 0.
         */
        private int adState = 0;//adState 0 loading ， 1 loading done，  2 show
        private RewardVideoAD rewardVideoAD;
        private OnRewardLoadingCallBack onRewardLoadingCallBack;
        private OnRewardShowCallBack onRewardShowCallBack;

        /**
         * Called before the SDK ad is created, so a reused helper does not still report itself as
         * loaded.
         */
        public void loadingAd() {
            adState = 0;
        }


        /**
         * Needs both the SDK ad and state 1, so a helper that is still loading, has failed or has
         * been shown returns false.
         */
        public boolean isLoaded() {
            if (rewardVideoAD != null && adState == 1) {
                return true;
            }
            return false;
        }


        /**
         * The state is set to 2 before any check, so even a refused show stops isLoaded() and
         * sends later SDK errors to the show callback.
         */
        public void showAd(final OnRewardShowCallBack onRewardShowCallBack) {
            adState = 2;
            this.onRewardShowCallBack = onRewardShowCallBack;

            // A RewardVideoAD can be shown once; an ad that was already shown is reported as
            // invalid.
            if (!rewardVideoAD.hasShown()) {//广告展示检查1：广告尚未展示过
                // The expiry is compared against elapsedRealtime minus a one-second margin. For
                // example, an expiry of 500000 allows showing only while the clock is below
                // 499000.
                long delta = 1000; //给广告过期时间留出的缓冲（毫秒）
                //广告展示检查2：当前广告数据还没有过期
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                    rewardVideoAD.showAD();
                } else {
                    if (onRewardShowCallBack != null) {
                        onRewardShowCallBack.invalid();
                    }
                    SmallLog.show("GdtAdManager", "the video is overdue");
                }
            } else {
                if (onRewardShowCallBack != null) {
                    onRewardShowCallBack.invalid();
                }
                SmallLog.show("GdtAdManager", "the video has show");
            }
        }


        /**
         * 广点通激励视频回调接口
         */
        private RewardVideoADListener rewardVideoADListener = new RewardVideoADListener() {

            // The listener is created with the helper, so getRewardVideoADListener can hand it to
            // the RewardVideoAD constructor before the ad exists.
            @Override
            public void onADLoad() {
                SmallLog.show("GdtAdManager", "move onADLoad");
                // 此回调代表广告加载成功
                adState = 1;
                // The state is set first, so a loading() handler that checks isLoaded() sees true.
                if (onRewardLoadingCallBack != null) onRewardLoadingCallBack.loading();
            }

            // Caching and the show start are only logged; exposure is the event passed on.
            @Override
            public void onVideoCached() {
                SmallLog.show("GdtAdManager", "move onVideoCached");
            }

            @Override
            public void onADShow() {
                SmallLog.show("GdtAdManager", "move onADShow");
            }

            @Override
            public void onADExpose() {
                SmallLog.show("GdtAdManager", "move onADExpose");
                //视频展示
                if (onRewardShowCallBack != null) onRewardShowCallBack.onADExpose();
            }

            @Override
            public void onReward() {
                SmallLog.show("GdtAdManager", "move onReward");
                //激励视频看成功
                if (onRewardShowCallBack != null) onRewardShowCallBack.onReward();
            }

            @Override
            public void onADClick() {
                SmallLog.show("GdtAdManager", "move onADClick");
                //视频广告点击
                if (onRewardShowCallBack != null) onRewardShowCallBack.onADClick();
            }

            @Override
            public void onVideoComplete() {
                SmallLog.show("GdtAdManager", "move onVideoComplete");
                //视频播放完成回调
                if (onRewardShowCallBack != null) onRewardShowCallBack.onVideoComplete();
            }

            @Override
            public void onADClose() {
                SmallLog.show("GdtAdManager", "move onADClose");
                //关闭视频
                if (onRewardShowCallBack != null) onRewardShowCallBack.onADClose();
            }

            // The state decides where an error goes. In state 2 it is a show error. Otherwise it
            // is a load error: for example, an error after onADLoad but before showAd resets state
            // 1 to 0, and the error goes to the load callback.
            @Override
            public void onError(AdError adError) {
                //onError 存在两个状态
                if (adState == 2) {
                    SmallLog.show("GdtAdManager", "move show onError");
                    // 展示时的错误回调
                    if (onRewardShowCallBack != null) {
                        onRewardShowCallBack.onError(adError);
                    }
                } else {
                    adState = 0;
                    SmallLog.show("GdtAdManager", "move loading onError");
                    // 加载失败的错误回调
                    if (onRewardLoadingCallBack != null) {
                        onRewardLoadingCallBack.error(adError);
                    }
                }
            }
        };


        /**
         * Set once per load, right after the RewardVideoAD is built with this helper's listener.
         */
        public void setRewardVideoAD(RewardVideoAD rewardVideoAD) {
            this.rewardVideoAD = rewardVideoAD;
        }

        /**
         * Receives the load outcome; set before loadAD so early events are not lost.
         */
        public void setOnRewardLoadingCallBack(OnRewardLoadingCallBack onRewardLoadingCallBack) {
            this.onRewardLoadingCallBack = onRewardLoadingCallBack;
        }

        /**
         * Handed to the RewardVideoAD constructor; all SDK events then flow through this helper.
         */
        public RewardVideoADListener getRewardVideoADListener() {
            return rewardVideoADListener;
        }
    }


    /**
     * 广点通激励视频加载回调
     */
    public interface OnRewardLoadingCallBack {

        /**
         * Called once the SDK reports the ad loaded, after the state has become 1.
         */
        void loading();

        /**
         * Called for an SDK error that arrives while no show has begun.
         */
        void error(AdError adError);
    }


    /**
     * 广点通激励视频播放 回调
     */
    public interface OnRewardShowCallBack {
        //视频广告展示
        void onADExpose();

        //激励视频看成功
        void onReward();

        //视频广告点击
        void onADClick();

        //视频播放完成回调
        void onVideoComplete();

        //关闭视频
        void onADClose();

        // 展示时的错误回调
        void onError(AdError adError);

        // 广告失效
        void invalid();
    }


    /**
     * The init entity's app id is preferred. Only null falls back to the "adgdt_appid" config
     * value; an empty string is returned as it is, and callers reject it with TextUtils.isEmpty.
     */
    private String getAppId(){
        String adAppId = BnSmallManager.getInstance().getInitEntity().getAdgdt_appid();
        if (adAppId == null) {
            adAppId = BnSmallManager.getInstance().getQdConfigData("adgdt_appid");
        }
        return adAppId;
    }
}
