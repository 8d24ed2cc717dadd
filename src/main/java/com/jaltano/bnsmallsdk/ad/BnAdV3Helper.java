/*
 * Loads an ad described by a BnLoadEntity, mirroring BnAdShowHelper's dispatch on the show side.
 * loadAdFromType checks the entity and routes type 1 (video), 5 (float), 6 (full-screen video) and
 * 7 (info-flow) to loaders that choose the provider by adunion_id and its switch. Each loader
 * wraps the caller's listener in a provider callback that logs, then forwards code, message and
 * entity unchanged. Errors use 20001 for bad data, 20002 for an unknown type and 20003 for an
 * unknown or disabled provider. The class holds no state, so each call stands alone.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnAdV3Helper {


    public interface OnLoadAdListener {
        /**
         * 回调拉取广告的结果
         */
        void onResult(int code, String msg, BnLoadEntity bnLoadEntity);
    }

    private void showLog(String content) {
        SmallLog.show("BnAdHelper", content);
    }

    /**
     * A null listener makes the error vanish without a trace.
     */
    private void loadError(int code, String error, BnLoadEntity bnLoadEntity, OnLoadAdListener onLoadAdListener) {
        if (onLoadAdListener != null) {
            onLoadAdListener.onResult(code, error, bnLoadEntity);
        }
    }

    public void loadAdFromType(BnLoadEntity bnLoadEntity, OnLoadAdListener onLoadAdListener) {
        // A null listener stops the load before anything is logged or requested.
        if (onLoadAdListener == null) {
            return;
        }
        if (bnLoadEntity != null && bnLoadEntity.getAdObtainV2Entity() != null) {
            showLog("load ad from type " + bnLoadEntity.getAdObtainV2Entity().getType());
            switch (bnLoadEntity.getAdObtainV2Entity().getType()) {
                case 1: // 视频广告
                    loadingVideoAd(bnLoadEntity, onLoadAdListener);
                    break;
                case 7: // 信息流广告
                    loadingInfoflowAd(bnLoadEntity, onLoadAdListener);
                    break;
                case 5: // 浮窗广告
                    loadingFloatAd(bnLoadEntity, onLoadAdListener);
                    break;
                case 6: // 全屏视频广告
                    loadingFullScreenVideoAd(bnLoadEntity, onLoadAdListener);
                    break;
                default:
                    loadError(20002, "不存在广告类型", bnLoadEntity, onLoadAdListener);
                    break;
            }
        } else {
            showLog("will loading ad error, the data is null");
            loadError(20001, "广告数据异常，获取数据失败", bnLoadEntity, onLoadAdListener);
        }
    }



    /**
     * 加载视频广告
     */
    private void loadingVideoAd(final BnLoadEntity bnLoadEntity, final OnLoadAdListener onLoadAdListener) {
        showLog("will loading video ad");
        OnMoveLoadingResult onMoveLoadingResult = new OnMoveLoadingResult() {
            @Override
            public void result(int code, String message, BnLoadEntity bnLoadEntity) {
                showLog("the loading ad video result on OnMoveResult is " + code + "  " + message);
                // No null check here, because loadAdFromType has already returned when the
                // listener is null.
                onLoadAdListener.onResult(code, message, bnLoadEntity);
            }
        };
        showLog("load ad from aid " + bnLoadEntity.getAdObtainV2Entity().getAdunion_id());
        switch (bnLoadEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_GDT:
                if (BnAdSDK.getInstance().isSwitchGdt()) {
                    showLog("will loading gdt move ad");
                    GdtAdManager.getInstance().loadingMoveAd(bnLoadEntity, onMoveLoadingResult);
                } else {
                    loadError(20003, "不存在广告商", bnLoadEntity, onLoadAdListener);
                }
                break;
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    showLog("will loading csj move ad");
                    CsjAdManager.getInstance().loadingMoveAd(bnLoadEntity, onMoveLoadingResult);
                } else {
                    loadError(20003, "不存在广告商", bnLoadEntity, onLoadAdListener);
                }
                break;
            case Constant.BN_AD_CHANNEL_BN:
                //默认加载成功
                onMoveLoadingResult.result(BN_Constant.AD_LOAD, UIManager.getText(BnR.string.bn_tips_ad_loading_success), bnLoadEntity);
                break;
            default:
                showLog("the ad no need load move and type is " + bnLoadEntity.getAdObtainV2Entity().getAdunion_id());
                loadError(20003, "不存在广告商", bnLoadEntity, onLoadAdListener);
                break;

        }
    }


    /**
     * Float ads skip any provider or switch check; BnFloatAd.create reports through onCreate with
     * the entity it returns, or through onError.
     */
    public void loadingFloatAd(BnLoadEntity bnLoadEntity, OnLoadAdListener onLoadAdListener) {
        BnFloatAd bnFloatAd = new BnFloatAd();
        bnFloatAd.create(bnLoadEntity, new BnFloatAd.OnCreateCallback() {
            @Override
            public void onCreate(int code, String msg, BnLoadEntity bnLoadEntity) {
                onLoadAdListener.onResult(code,msg,bnLoadEntity);
            }

            @Override
            public void onError(int code, String msg) {
                // onError carries no entity, so the entity of the original request is returned.
                onLoadAdListener.onResult(code,msg,bnLoadEntity);
            }
        });

    }

    /**
     * 加载全屏视屏广告
     */
    private void loadingFullScreenVideoAd(final BnLoadEntity bnLoadEntity, final OnLoadAdListener onLoadAdListener) {
        showLog("will loading fullscreen video ad");
        OnMoveLoadingResult onMoveLoadingResult = new OnMoveLoadingResult() {
            @Override
            public void result(int code, String message, BnLoadEntity bnLoadEntity) {
                showLog("the loading fullscreen ad result on OnMoveResult " + code + "  " + message);
                onLoadAdListener.onResult(code, message, bnLoadEntity);
            }
        };
        // Only CSJ can load full-screen video; GDT, BN and any other id end in 20003.
        switch (bnLoadEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    showLog("will loading csj fullscreen video ad");
                    CsjAdManager.getInstance().loadingFullScreenVideoAd(bnLoadEntity, onMoveLoadingResult);
                } else {
                    loadError(20003, "不存在广告商", bnLoadEntity, onLoadAdListener);
                }
                break;
            default:
                showLog("the ad no need load fullscreen video and type is " + bnLoadEntity.getAdObtainV2Entity().getAdunion_id());
                loadError(20003, "不存在广告商", bnLoadEntity, onLoadAdListener);
                break;
        }
    }

    /**
     * Public, and dereferences getAdObtainV2Entity without a check, so direct callers must pass an
     * entity that has one; only CSJ is routed, any other id ends in 20003.
     */
    public void loadingInfoflowAd(final BnLoadEntity bnLoadEntity, final OnLoadAdListener onLoadAdListener) {
        showLog("will loading infoflow ad");
        OnInfoflowResult onInfoflowResult = new OnInfoflowResult() {
            @Override
            public void result(int code, String message, BnLoadEntity bnLoadEntity) {
                showLog("the loading infoflow ad result on OnMoveResult " + code + "  " + message);
                onLoadAdListener.onResult(code, message, bnLoadEntity);
            }
        };
        switch (bnLoadEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    showLog("will loading csj infoflew video ad");
                    CsjAdManager.getInstance().loadingInfoflowAd(bnLoadEntity, onInfoflowResult);
                } else {
                    loadError(20003, "不存在广告商", bnLoadEntity, onLoadAdListener);
                }
                break;
            default:
                showLog("the ad no need load fullscreen video and type is " + bnLoadEntity.getAdObtainV2Entity().getAdunion_id());
                loadError(20003, "不存在广告商", bnLoadEntity, onLoadAdListener);
                break;
        }
    }

}
