/*
 * Shows an already loaded ad, chosen by its numeric type and its provider id (adunion_id). showAd
 * checks the entity and then branches on the type. Float (5) and info-flow (7) ads go straight
 * back to the listener with AD_SHOW. Video (1) and full-screen video (6) go to the matching
 * provider manager, but only when that provider's switch is on. A shared AtomicInteger lets one
 * video or full-screen video show at a time: startMove claims it before dispatch, and the wrapping
 * OnMoveResult frees it on an error, close or reward code. Error codes are 20001 for bad data,
 * 20002 for an unknown type, 20003 for an unknown or disabled provider and 20031 for a video
 * already showing.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.small.Constant;

import java.util.concurrent.atomic.AtomicInteger;

public class BnAdShowHelper {

    private static volatile BnAdShowHelper bnAdShowHelper;

    public static BnAdShowHelper getInstance() {
        if (null == bnAdShowHelper) {
            synchronized (BnAdShowHelper.class) {
                if (null == bnAdShowHelper) {
                    bnAdShowHelper = new BnAdShowHelper();
                }
            }
        }
        return bnAdShowHelper;
    }

    private void showLog(String content) {
        SmallLog.show("BnAdShowHelper", content);
    }

    /**
     * Forwards the error to the listener if there is one; a null listener drops it.
     */
    private void showError(int code, String error, BnShowEntity bnShowEntity, BnAdShowHelper.OnShowAdListener onShowAdListener) {
        if (onShowAdListener != null) {
            onShowAdListener.onResult(code, error, bnShowEntity);
        }
    }

    /**
     * 0 means idle and 1 means a video is showing; types 1 and 6 share this one flag, so they also
     * block each other.
     */
    private AtomicInteger moveState = new AtomicInteger(0);

    public interface OnShowAdListener {
        void onResult(int code, String msg, BnShowEntity bnShowEntity);
    }

    public void showAd(final BnShowEntity bnShowEntity, final OnShowAdListener onShowAdListener) {
        // With no listener, nothing is logged or dispatched and the move flag is not claimed.
        if (onShowAdListener == null) {
            return;
        }
        if (bnShowEntity != null && bnShowEntity.getAdObtainV2Entity() != null) {
            showLog("show ad from type " + bnShowEntity.getAdObtainV2Entity().getType());
            switch (bnShowEntity.getAdObtainV2Entity().getType()) {
                case 1: // 视频广告
                    // Example: a second type-1 show while the first is still open finds the flag
                    // at 1, so compareAndSet(0, 1) fails and the caller gets 20031 without any
                    // provider being called.
                    if (startMove()) {
                        showVideoAd(bnShowEntity, onShowAdListener);
                    } else {
                        showLog("show move now , can not repeat");
                        showError(20031, "当前视频广告正在展示，请勿重复展示", bnShowEntity, onShowAdListener);
                    }
                    break;
                case 5: // 浮窗广告
                    // No provider call is made for float or info-flow ads; the entity already
                    // holds the loaded ad and is returned as is.
                    onShowAdListener.onResult(BN_Constant.AD_SHOW, "获取已加载广告成功", bnShowEntity);
                    break;

                case 7: // 信息流广告
                    onShowAdListener.onResult(BN_Constant.AD_SHOW, "获取已加载广告成功", bnShowEntity);
                    break;
                case 6: // 全屏视频广告
                    if (startMove()) {
                        showFullScreenVideoAd(bnShowEntity, onShowAdListener);
                    } else {
                        showLog("show move now , can not repeat");
                        showError(20031, "当前视频广告正在展示，请勿重复展示", bnShowEntity, onShowAdListener);
                    }
                    break;
                default:
                    showError(20002, "不存在广告类型", bnShowEntity, onShowAdListener);
                    break;
            }
        } else {
            showLog("show video can not get adunion_id");
            showError(20001, "广告数据异常，获取数据失败", bnShowEntity, onShowAdListener);
        }
    }

    /**
     * 展示视频广告
     */
    private void showVideoAd(final BnShowEntity bnShowEntity, final OnShowAdListener onShowAdListener) {
        showLog("will show video ad ");
        OnMoveResult onMoveResult = new OnMoveResult() {
            @Override
            public void result(int code, String message) {
                showLog("the ad result on OnMoveResult " + code + "  " + message);
                // 编码大于20000的就是错误
                if (code >= 20000 || code == BN_Constant.AD_CLOSE || code == BN_Constant.AD_ENCOURAGE) {
                    endMove();
                }
                if (onShowAdListener != null) {
                    onShowAdListener.onResult(code, message, bnShowEntity);
                }
            }
        };
        showLog("show ad from aid " + bnShowEntity.getAdObtainV2Entity().getAdunion_id());
        // The BN channel has no switch check and always goes to BnVideoManager.
        switch (bnShowEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_GDT:
                if (BnAdSDK.getInstance().isSwitchGdt()) {
                    GdtAdManager.getInstance().showMoveAd(bnShowEntity, onMoveResult);
                } else {
                    // Rejected through onMoveResult, so endMove frees the flag for later shows.
                    onMoveResult.result(20003, "不存在广告商");
                }
                break;
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    CsjAdManager.getInstance().showMoveAd(bnShowEntity, onMoveResult);
                } else {
                    onMoveResult.result(20003, "不存在广告商");
                }
                break;
            case Constant.BN_AD_CHANNEL_BN:
                showLog("will show bn move ad");
                BnVideoManager.getInstance().showMoveAd(bnShowEntity, onMoveResult);
                break;
            default:
                onMoveResult.result(20003, "不存在广告商");
                break;
        }
    }

    /**
     * True only for the caller that moves the flag from 0 to 1; the atomic swap keeps two threads
     * from both claiming it.
     */
    private boolean startMove() {
        return moveState.compareAndSet(0, 1);
    }

    /**
     * compareAndSet(1, 0) makes a repeat release do nothing, e.g. an error code followed by a
     * close code.
     */
    private void endMove() {
        moveState.compareAndSet(1, 0);
    }

    /**
     * 展示banner广告
     */
    private void showBannerAd(final BnShowEntity bnShowEntity, final OnShowAdListener onShowAdListener) {
        // Banner results pass straight to the listener and involve no move flag; errors here go
        // through showError.
        OnBannerAdResult onBannerAdResult = new OnBannerAdResult() {
            @Override
            public void result(int code, String message, BnShowEntity bnShowEntity) {
                onShowAdListener.onResult(code, message, bnShowEntity);
            }
        };

        showLog("show ad from aid " + bnShowEntity.getAdObtainV2Entity().getAdunion_id());
        switch (bnShowEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_GDT:
                if (BnAdSDK.getInstance().isSwitchGdt()) {
                    GdtAdManager.getInstance().showBannerAd(bnShowEntity, onBannerAdResult);
                } else {
                    showError(20003, "不存在广告商", bnShowEntity, onShowAdListener);
                }
                break;
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    CsjAdManager.getInstance().showBannerAd(bnShowEntity, onBannerAdResult);
                } else {
                    showError(20003, "不存在广告商", bnShowEntity, onShowAdListener);
                }
                break;
            default:
                showLog("the adObtainEntity.getAdunion_id() is not 1 or 2");
                showError(20003, "不存在广告商", bnShowEntity, onShowAdListener);
                break;
        }
    }

    private AtomicInteger splashState = new AtomicInteger(0);

    private boolean startSplash() {
        return splashState.compareAndSet(0, 1);
    }

    private void endSplash() {
        splashState.compareAndSet(1, 0);
    }

    /**
     * 全屏视屏展示
     */
    private void showFullScreenVideoAd(final BnShowEntity bnShowEntity, final OnShowAdListener onShowAdListener) {
        showLog("will show video ad ");
        OnMoveResult onMoveResult = new OnMoveResult() {
            @Override
            public void result(int code, String message) {
                showLog("the ful ad result on OnMoveResult " + code + "  " + message);
                // 编码大于20000的就是错误
                if (code >= 20000 || code == BN_Constant.AD_CLOSE || code == BN_Constant.AD_ENCOURAGE) {
                    endMove();
                }
                if (onShowAdListener != null) {
                    onShowAdListener.onResult(code, message, bnShowEntity);
                }
            }
        };
        showLog("show ad from aid " + bnShowEntity.getAdObtainV2Entity().getAdunion_id());
        // Only CSJ supports full-screen video. Any other provider ends in 20003 and frees the move
        // flag.
        switch (bnShowEntity.getAdObtainV2Entity().getAdunion_id()) {
            case Constant.BN_AD_CHANNEL_CSJ:
                if (BnAdSDK.getInstance().isSwitchCsj()) {
                    CsjAdManager.getInstance().showFullScreenMoveAd(bnShowEntity, onMoveResult);
                } else {
                    onMoveResult.result(20003, "不存在广告商");
                }
                break;
            default:
                onMoveResult.result(20003, "不存在广告商");
                break;
        }

    }
}
