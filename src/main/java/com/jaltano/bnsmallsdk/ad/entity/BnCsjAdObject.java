/*
 * Pairs a com.bytedance.sdk.openadsdk reward-video ad with a full-screen-video ad behind
 * BnAdObject. The two fields are set separately, and either can be null.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * classDesc：穿山甲广告平台对象
 */
public class BnCsjAdObject implements BnAdObject {

    /**
     * Only the caller decides which of these two fields is filled.
     */
    private TTRewardVideoAd ttRewardVideoAd;
    private TTFullScreenVideoAd ttFullScreenVideoOb;

    public TTRewardVideoAd getTtRewardVideoAd() {
        return ttRewardVideoAd;
    }

    public void setTtRewardVideoAd(TTRewardVideoAd ttRewardVideoAd) {
        this.ttRewardVideoAd = ttRewardVideoAd;
    }

    public TTFullScreenVideoAd getTtFullScreenVideoOb() {
        return ttFullScreenVideoOb;
    }

    public void setTtFullScreenVideoOb(TTFullScreenVideoAd ttFullScreenVideoOb) {
        this.ttFullScreenVideoOb = ttFullScreenVideoOb;
    }
}
