/*
 * Contract that one ad platform implements for the LR side. Each load and show call takes the
 * placement codeId, an extra JSON string and an AdCallback that gets the result codes. Info stream
 * ads also take a size, and for showing a position x, y. The lifecycle methods let the platform
 * follow the hosting Activity.
 */
package com.galtetec.lradsdk.adinterface.base;

import android.app.Activity;
import android.content.Context;

/**
 * 广告平台对接接口, 每个广告平台(如 LogicTopon)实现一份.
 */
public interface ILibAdInterface {
    void init(Context context);

    void loadRewardVideoAd(Activity activity, String codeId, String extJsonStr, AdCallback callback);

    void showRewardVideoAd(Activity activity, String codeId, String extJsonStr, AdCallback callback);

    void loadInfoStreamAd(Activity activity, String codeId, String extJsonStr, int width, int height, AdCallback callback);

    /**
     * x and y place the ad view; width and height give its size.
     */
    void showInfoStreamAd(Activity activity, String codeId, String extJsonStr, int width, int height, int x, int y, AdCallback callback);

    void closeInfoStreamAd(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestory(Activity activity);

    void loadInterstitialAd(Activity activity, String codeId, String extJsonStr, AdCallback callback);

    void showInterstitialAd(Activity activity, String codeId, String extJsonStr, AdCallback callback);
}
