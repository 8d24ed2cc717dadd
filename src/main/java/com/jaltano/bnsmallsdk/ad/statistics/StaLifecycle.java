/*
 * Has one method per Activity lifecycle step, each given the Activity, for passing that step on to
 * ad statistics.
 */
package com.jaltano.bnsmallsdk.ad.statistics;

import android.app.Activity;

/**
 * Activity 生命周期，转给广告统计
 */
public interface StaLifecycle {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
