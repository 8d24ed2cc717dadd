/*
 * Defines shared status codes: 0 for success, negative values for errors, 100-series codes for
 * exit and payment outcomes, 200-series codes for ad stages, and three ad type names.
 */
package com.galtetec.lrsmallsdk.config;

/**
 * 此类存放定义的status code
 */
public class StatusCode {
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_CHANNEL_ERROR = -2;

    //Exit
    //用户主动取消退出弹窗
    public static final int STATUS_EXIT_CANCEL = 100;
    //进入渠道SDk确定退出弹窗
    public static final int STATUS_EXIT_AGENT = 101;

    //支付
    public static final int STATUS_PAY_CANCEL = 102;
    public static final int STATUS_PAY_FINISH = 103;

    /**
     * Ad codes run from 200 to 207 and don't overlap the 100-series codes, so one int can report
     * any outcome.
     */
    public static final int STATUS_AD_LOADED = 200;
    public static final int STATUS_AD_CLOSE = 201;
    public static final int STATUS_AD_CLICK = 202;
    public static final int STATUS_AD_SHOW = 203;
    public static final int STATUS_AD_VIDEO_REWARD = 204;
    public static final int STATUS_AD_VIDEO_START = 205;
    public static final int STATUS_AD_VIDEO_COMPLETE = 206;
    public static final int STATUS_AD_START = 207;

    /**
     * Type names are mixed-case strings such as "RewardedVideo", so comparisons must match them
     * exactly.
     */
    public static final String TYPE_INTERSTITIAL = "Interstitial";
    public static final String TYPE_REWARDVIDEO = "RewardedVideo";
    public static final String TYPE_NATIVE = "Native";
}
