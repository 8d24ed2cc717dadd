package com.jaltano.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * API of an optional channel SDK. BnChannelSdkManager looks for its implementation by reflection
 * (com.jaltano.channel.ChannelSdkManager.getChannelApI()); without one the SDK goes on alone.
 */
public interface QDChannelApI {
    /**
     * The facade refuses every job until this callback answers 0.
     */
    void init(QDCallBack qdCallBack);

    /**
     * Each lifecycle hook is called from the host Activity's method of the same name.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * Reports the channel SDK's own version.
     */
    String getVersion();
}
