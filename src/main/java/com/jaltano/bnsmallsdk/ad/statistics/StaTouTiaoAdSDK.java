/*
 * Marks the start and the end of Toutiao activation reporting for an Activity.
 */
package com.jaltano.bnsmallsdk.ad.statistics;

import android.app.Activity;

/**
 * 头条激活上报的开始与结束
 */
public interface StaTouTiaoAdSDK {
    void startActivation(Activity activity);

    void endActivation(Activity activity);
}
