/*
 * Adapts the AnyThink ad SDK to the ILibAdInterface contract for rewarded video, native
 * (info-stream) and interstitial ads. Every SDK listener event becomes an integer code plus a JSON
 * object built by LrAdApi, passed to the caller's AdCallback. The codes used are 200 loaded, 207
 * about to show, 203 shown, 202 clicked, 201 closed, 204 rewarded, 205 and 206 video start and
 * end, and -1 for a failure. A load method creates a new SDK object and caches it in a field only
 * once it reports loaded. A show method uses the cached object when present, or loads through the
 * matching load method and shows from inside the wrapped callback. After a close (rewarded,
 * interstitial) or an impression (native), a replacement load starts.
 */
package com.galtetec.lradsdk.topon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.galtetec.lradsdk.adinterface.base.AdCallback;
import com.galtetec.lradsdk.adinterface.base.ILibAdInterface;
import com.galtetec.lradsdk.api.LrAdApi;
import com.galtetec.lradsdk.utils.AdSdkInfo;
import com.galtetec.lradsdk.view.AdViewGroup;
import com.galtetec.lradsdk.view.NativeRender;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogicTopon implements ILibAdInterface{
    private static final String TAG = "LogicTopon";
    /**
     * Keys under which loadInfoStreamAd passes the requested image width and height to the native
     * request as local extras.
     */
    private static final String NATIVE_AD_IMAGE_WIDTH = "tt_image_width";
    private static final String NATIVE_AD_IMAGE_HEIGHT = "tt_image_height";
    //激励视频
    private ATRewardVideoAd mRewardVideoAd;
    //信息流
    private NativeAd mNative;
    // The native ad on screen once impressed; mNative then holds the next one
    private NativeAd mShownNative;
    /**
     * Loader from the most recent loadInfoStreamAd call; its load listener fetches the ad out of
     * this field when the request succeeds.
     */
    private ATNative atNative;
    //插屏
    private ATInterstitial mInterstitialAd;

    @Override
    public void init(Context context) {
            // Debug logging and the integration check run on every init call, and the check is
            // handed the application context rather than the given one.
            ATSDK.setNetworkLogDebug(true);
            ATSDK.integrationChecking(context.getApplicationContext());
            // App id and key are whatever AdSdkInfo.getMetaData returns for the keys
            // LR_TOPON_APPID and LR_TOPON_APPKEY.
            ATSDK.init(context, AdSdkInfo.getMetaData(context, "LR_TOPON_APPID"), AdSdkInfo.getMetaData(context, "LR_TOPON_APPKEY"));
    }

    @Override
    public void loadRewardVideoAd(Activity activity, String codeId, String extJsonStr, AdCallback callback) {
        // A new SDK object is made per call. It replaces mRewardVideoAd only when it reports
        // loaded, so a failed load leaves any earlier cached ad in place.
        ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(activity, codeId);
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Assigned before the 200 callback because the fallback wrapper in
                // showRewardVideoAd reads mRewardVideoAd as soon as it receives 200.
                mRewardVideoAd = rewardVideoAd;
                // Load-stage events carry no ATAdInfo, so the placement and source ids are empty
                // strings and the network firm id is 0.
                callback.callback(200, LrAdApi.makeResultJsonObj(codeId,"","","RewardedVideo",0,extJsonStr));
            }
            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // A load failure reports -1 together with the SDK's error description.
                callback.callback(-1, LrAdApi.makeErrorJsonObj(codeId,"","","RewardedVideo" ,0 ,extJsonStr,adError.getDesc()));
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                callback.callback(205, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                callback.callback(206, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                callback.callback(-1, LrAdApi.makeErrorJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo" ,0 ,extJsonStr,adError.getDesc()));
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                callback.callback(201, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onReward(ATAdInfo entity) {
                callback.callback(204, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                callback.callback(202, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo",entity.getNetworkFirmId(),extJsonStr));
            }
        });
        rewardVideoAd.load();
    }

    @Override
    public void showRewardVideoAd(Activity activity, String codeId, String extJsonStr, AdCallback callback) {
        // This second object is not loaded right away; it is only loaded from
        // onRewardedVideoAdClosed below, as the replacement for the ad that just played.
        ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(activity, codeId);
        // Show-side listener attached to the ad about to be shown. It maps the same events as the
        // load listener but also starts the replacement load on close.
        ATRewardVideoListener rewardedVideoListener = new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Reached only for the replacement loaded after a close. It becomes the new cache
                // and the caller gets another 200.
                mRewardVideoAd = rewardVideoAd;
                callback.callback(200, LrAdApi.makeResultJsonObj(codeId,"","","RewardedVideo",0,extJsonStr));
            }
            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                callback.callback(-1, LrAdApi.makeErrorJsonObj(codeId,"","","RewardedVideo" ,0 ,extJsonStr,adError.getDesc()));
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                callback.callback(205, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                callback.callback(206, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                callback.callback(-1, LrAdApi.makeErrorJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo" ,0 ,extJsonStr,adError.getDesc()));
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                callback.callback(201, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo",entity.getNetworkFirmId(),extJsonStr));
                //重新加载视频广告
                mRewardVideoAd = null;
                // mRewardVideoAd was cleared just before this, so a show call made before the
                // replacement finishes takes the load path. Re-using this same listener keeps the
                // replacement's load and play events going to the same callback.
                rewardVideoAd.setAdListener(this);
                rewardVideoAd.load();
            }

            @Override
            public void onReward(ATAdInfo entity) {
                callback.callback(204, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                callback.callback(202, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"RewardedVideo",entity.getNetworkFirmId(),extJsonStr));
            }
        };
        //激励视频广告
            if (mRewardVideoAd != null && mRewardVideoAd.isAdReady()) {
                // 207 goes out before show. The listener swap that follows makes play, reward and
                // close events use the show-side mapping, including the reload on close.
                callback.callback(207, LrAdApi.makeResultJsonObj(codeId,"","","RewardedVideo",0,extJsonStr));
                mRewardVideoAd.setAdListener(rewardedVideoListener);
                mRewardVideoAd.show(activity);
            } else {
                // Fallback that loads first and shows inside the callback. A successful load gives
                // the caller 207 followed by the forwarded 200, while a failed load forwards only
                // -1.
                loadRewardVideoAd(activity, codeId, extJsonStr, new AdCallback() {
                    @Override
                    public void callback(int code, JSONObject msg) {
                        if(code == 200){
                            callback.callback(207, LrAdApi.makeResultJsonObj(codeId,"","","RewardedVideo",0,extJsonStr));
                            // mRewardVideoAd holds the just-loaded ad here because the load
                            // listener assigns it before sending 200.
                            mRewardVideoAd.setAdListener(rewardedVideoListener);
                            mRewardVideoAd.show(activity);
                        }
                        callback.callback(code,msg);
                    }
                });
            }
    }

    @Override
    public void loadInfoStreamAd(Activity activity, String codeId, String extJsonStr, int width, int height, AdCallback callback) {
        //信息流
          mNative = null;
          atNative = new ATNative(activity, codeId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    // The loaded ad is cached before the 200 callback, because showInfoStreamAd's
                    // fallback renders mNative as soon as it sees 200.
                    mNative = atNative.getNativeAd();
                    Log.i(TAG, "onNativeAdLoaded");
                    callback.callback(200, LrAdApi.makeResultJsonObj(codeId,"","","Native",0,extJsonStr));
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    Log.i(TAG, "onNativeAdLoadFail, " + adError.printStackTrace());
                    // On failure the cache stays empty, so the next show call loads again.
                    mNative = null;
                    callback.callback(-1, LrAdApi.makeErrorJsonObj(codeId,"","","Native" ,0 ,extJsonStr,adError.getDesc()));
                }
          });

        // The requested width and height travel to the SDK as local extras under the tt_image
        // keys; for example, 600 by 300 puts 600 and 300 into the map before makeAdRequest.
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put(NATIVE_AD_IMAGE_WIDTH, width);
        localExtra.put(NATIVE_AD_IMAGE_HEIGHT, height);
        atNative.setLocalExtra(localExtra);
        atNative.makeAdRequest();
    }

    @Override
    public void showInfoStreamAd(Activity activity, String codeId, String extJsonStr, int width, int height, int x, int y, AdCallback callback) {
        ATNativeEventListener nativeEventListener = new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                // 203 is sent from the SDK's impression event, not from the render step below.
                callback.callback(203, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Native",entity.getNetworkFirmId(),extJsonStr));
                // The ad now on screen moves to mShownNative so lifecycle and destroy calls still
                // reach it. The next ad is preloaded with the caller's own callback, so the caller
                // later receives a 200 for it, but it is only rendered by the next show call.
                mShownNative = mNative;
                mNative = null;
                loadInfoStreamAd(activity, codeId, extJsonStr, width, height, callback);
                Log.i(TAG, "native ad onAdImpressed:\n" + entity.toString());
            }

            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                callback.callback(202, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Native",entity.getNetworkFirmId(),extJsonStr));
                Log.i(TAG, "native ad onAdClicked:\n" + entity.toString());
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                Log.i(TAG, "native ad onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                Log.i(TAG, "native ad onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                Log.i(TAG, "native ad onAdVideoProgress:" + progress);
            }

        };
        // Tapping the ad's close button removes the rendered view through closeInfoStreamAd.
        ATNativeDislikeListener dislikeListener = new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                Log.i(TAG, "native ad onAdCloseButtonClick");
                closeInfoStreamAd(activity);
            }
        };
        // Only null is checked here; unlike the rewarded and interstitial paths, the cached native
        // ad has no readiness check.
        if(mNative != null){
            mNative.setNativeEventListener(nativeEventListener);
            mNative.setDislikeCallbackListener(dislikeListener);

            // 207 is sent before any view work. If building or rendering throws, the exception is
            // only printed, and the caller gets no error code after its 207.
            try{
                callback.callback(207, LrAdApi.makeResultJsonObj(codeId,"","","Native",0,extJsonStr));
                // The container gets the given width, height, x and y, and the SDK ad view is
                // added to it at the same width and height.
                AdViewGroup adView = AdViewGroup.initStreamView(activity,width,height,x,y);
                ATNativeAdView anyThinkNativeAdView = new ATNativeAdView(activity);
                NativeRender nativeRender = new NativeRender(activity);
                if (anyThinkNativeAdView.getParent() == null) {
                    adView.addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(width, height));
                }
                // Rendering through NativeRender comes first. prepare then receives the same view
                // together with the render's click view.
                mNative.renderAdView(anyThinkNativeAdView, nativeRender);
                mNative.prepare(anyThinkNativeAdView, nativeRender.getClickView(), null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // Fallback when nothing is cached: load, then render on 200.
            loadInfoStreamAd(activity, codeId, extJsonStr, width, height, new AdCallback() {
                @Override
                public void callback(int code, JSONObject msg) {
                    // On 200 the ad just loaded sits in mNative, so the same view building runs,
                    // and the listeners are attached here before rendering. Other codes skip
                    // straight to the forward below.
                    if(code == 200){
                        try{
                            callback.callback(207, LrAdApi.makeResultJsonObj(codeId,"","","Native",0,extJsonStr));
                            AdViewGroup adView = AdViewGroup.initStreamView(activity,width,height,x,y);
                            ATNativeAdView anyThinkNativeAdView = new ATNativeAdView(activity);
                            NativeRender nativeRender = new NativeRender(activity);
                            if (anyThinkNativeAdView.getParent() == null) {
                                adView.addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(width, height));
                            }
                            mNative.setNativeEventListener(nativeEventListener);
                            mNative.setDislikeCallbackListener(dislikeListener);
                            mNative.renderAdView(anyThinkNativeAdView, nativeRender);
                            mNative.prepare(anyThinkNativeAdView, nativeRender.getClickView(), null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Forwarded for every code, and after the 207 on success, so a successful
                    // fallback reports 207 then 200.
                    callback.callback(code,msg);
                }
            });
        }

    }

    @Override
    public void closeInfoStreamAd(Activity activity) {
        // Asks AdViewGroup.initStreamView for a container with zero size and position and removes
        // every child view of what it returns. The native ad objects are left untouched.
        AdViewGroup adView = AdViewGroup.initStreamView(activity,0,0,0,0);
        adView.removeAllViews();
    }

    @Override
    public void onResume(Activity activity) {
        // Both the queued and the displayed native ad receive lifecycle calls. Either may be null,
        // for example before any load or right after an impression clears mNative.
        if(mNative != null){ mNative.onResume(); }
        if(mShownNative != null){ mShownNative.onResume(); }
    }

    @Override
    public void onPause(Activity activity) {
        if(mNative != null){ mNative.onPause(); }
        if(mShownNative != null){ mShownNative.onPause(); }
    }

    /**
     * Only the native ads hold resources released here; reward and interstitial objects are kept.
     */
    @Override
    public void onDestory(Activity activity) {
        if(mNative != null){
            // References are nulled after destroy, so later lifecycle calls skip them and the next
            // native show loads anew.
            mNative.destory();
            mNative = null;
        }
        if(mShownNative != null){
            mShownNative.destory();
            mShownNative = null;
        }
    }

    @Override
    public void loadInterstitialAd(Activity activity, String codeId, String extJsonStr, AdCallback callback) {
        //插屏
        ATInterstitial interstitialAd = new ATInterstitial(activity, codeId);

        // Same event-to-code mapping as the rewarded load. The new object becomes mInterstitialAd
        // only on load success, so a failure keeps any earlier cached ad.
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // Set before 200 so the fallback in showInterstitialAd can use mInterstitialAd
                // inside its callback.
                mInterstitialAd = interstitialAd;
                callback.callback(200, LrAdApi.makeResultJsonObj(codeId,"","","Interstitial",0,extJsonStr));
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                callback.callback(-1, LrAdApi.makeErrorJsonObj(codeId,"","","Interstitial" ,0 ,extJsonStr,adError.getDesc()));
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                callback.callback(202, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Interstitial",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                callback.callback(203, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Interstitial",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                callback.callback(201, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Interstitial",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                callback.callback(205, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Interstitial",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                callback.callback(206, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Interstitial",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                // A video error carries no ATAdInfo, so it reports empty ids and firm id 0, like a
                // load failure.
                callback.callback(-1, LrAdApi.makeErrorJsonObj(codeId,"","","Interstitial" ,0 ,extJsonStr,adError.getDesc()));
            }
        });

        interstitialAd.load();
    }

    @Override
    public void showInterstitialAd(Activity activity, String codeId, String extJsonStr, AdCallback callback) {
        //插屏
        ATInterstitial interstitialAd = new ATInterstitial(activity, codeId);
        // Show-side listener. Its own interstitialAd object is loaded only from
        // onInterstitialAdClose, as the replacement for the ad that just closed.
        ATInterstitialListener interstitialAdListener = new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // After a close, mInterstitialAd still refers to the closed ad, because nothing
                // here clears it. So this branch is skipped, and the replacement is only cached
                // and reported with 200. It would show straight away only if the cache were empty.
                if(mInterstitialAd == null){
                    callback.callback(207, LrAdApi.makeResultJsonObj(codeId,"","","Interstitial",0,extJsonStr));
                    interstitialAd.show();
                }
                mInterstitialAd = interstitialAd;
                callback.callback(200, LrAdApi.makeResultJsonObj(codeId,"","","Interstitial",0,extJsonStr));
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                callback.callback(-1, LrAdApi.makeErrorJsonObj(codeId,"","","Interstitial" ,0 ,extJsonStr,adError.getDesc()));
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                callback.callback(202, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Interstitial",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                callback.callback(203, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Interstitial",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                //重新加载插屏广告
                interstitialAd.setAdListener(this);
                // The replacement load starts before 201 is reported. Re-using this listener keeps
                // the replacement's events going to the same callback.
                interstitialAd.load();
                callback.callback(201, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Interstitial",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                callback.callback(205, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Interstitial",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                callback.callback(206, LrAdApi.makeResultJsonObj(codeId,entity.getNetworkPlacementId(),entity.getAdsourceId(),"Interstitial",entity.getNetworkFirmId(),extJsonStr));
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                callback.callback(-1, LrAdApi.makeErrorJsonObj(codeId,"","","Interstitial" ,0 ,extJsonStr,adError.getDesc()));
            }
        };

            // A shown interstitial stays in mInterstitialAd after closing, unlike the rewarded
            // path. While it is still set, only the isAdReady check sends the call to the load
            // path.
            if(mInterstitialAd != null && mInterstitialAd.isAdReady()){
                callback.callback(207, LrAdApi.makeResultJsonObj(codeId,"","","Interstitial",0,extJsonStr));
                this.mInterstitialAd.setAdListener(interstitialAdListener);
                this.mInterstitialAd.show(activity);
            }else{
                // Mirrors the rewarded fallback. On 200 it sends 207, attaches the show listener
                // to the freshly cached ad and shows it, then forwards the code, so success
                // reports 207 then 200.
                loadInterstitialAd(activity, codeId, extJsonStr, new AdCallback() {
                    @Override
                    public void callback(int code, JSONObject msg) {
                        if(code == 200){
                            callback.callback(207, LrAdApi.makeResultJsonObj(codeId,"","","Interstitial",0,extJsonStr));
                            mInterstitialAd.setAdListener(interstitialAdListener);
                            mInterstitialAd.show(activity);
                        }
                        callback.callback(code,msg);
                    }
                });
            }
    }
}
