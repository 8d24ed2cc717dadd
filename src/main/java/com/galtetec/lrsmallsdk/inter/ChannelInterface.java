package com.galtetec.lrsmallsdk.inter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/**
 * 1.生命周期处理
 * 2.开放的API
 */

public interface ChannelInterface {

    /**
     * Init.
     *
     * @param activity the activity
     * @param listener the listener
     */
    void init(Activity activity, ILrCallback listener);

    /**
     * On create.
     *
     * @param activity           the activity
     * @param savedInstanceState the saved instance state
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    /**
     * On start.
     *
     * @param activity the activity
     */
    void onStart(Activity activity);

    /**
     * On resume.
     *
     * @param activity the activity
     */
    void onResume(Activity activity);

    /**
     * On pause.
     *
     * @param activity the activity
     */
    void onPause(Activity activity);

    /**
     * On stop.
     *
     * @param activity the activity
     */
    void onStop(Activity activity);

    /**
     * On restart.
     *
     * @param activity the activity
     */
    void onRestart(Activity activity);

    /**
     * On save instance state.
     *
     * @param activity the activity
     * @param outState the out state
     */
    void onSaveInstanceState(Activity activity, Bundle outState);

    /**
     * On configuration changed.
     *
     * @param activity the activity
     * @param newConfig the new config
     */
    void onConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * On back pressed.
     *
     * @param activity the activity
     */
    void onBackPressed(Activity activity);

    /**
     * On window focus changed.
     *
     * @param activity        the activity
     * @param hasFocus the has focus
     */
    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * On destroy.
     *
     * @param activity the activity
     */
    void onDestroy(Activity activity);

    /**
     * On new intent.
     *
     * @param activity the activity
     * @param intent   the intent
     */
    void onNewIntent(Activity activity, Intent intent);

    /**
     * On activity result.
     *
     * @param activity     the activity
     * @param requestCode  the request code
     * @param resultCode   the result code
     * @param data         the data
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * On request permissions result.
     *
     * @param activity The requesting activity.
     * @param requestCode The request code.
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * Get client info.
     *
     * @param listener the listener
     */
    void getClientInfo(ILrCallback listener);

    /**
     * loadInterstitialAd.
     *
     * @param activity  the activity
     * @param posId     the pos id
     * @param wxKey    the key
     * @param listener  the listener
     */
    void loadInterstitialAd(Activity activity, String posId, String wxKey, ILrCallback listener);

    /**
     * show InterstitialAd.
     *
     * @param activity  the activity
     * @param posId     the pos id
     * @param wxKey     the key
     * @param listener  the listener
     */
    void showInterstitialAd(Activity activity, String posId, String wxKey, ILrCallback listener);

    /**
     * load RewardVideoAd.
     *
     * @param activity  the activity
     * @param posId     the pos id
     * @param wxKey     the key
     * @param listener  the listener
     */
    void loadRewardVideoAd(Activity activity, String posId, String wxKey, ILrCallback listener);

    /**
     * show RewardVideoAd.
     *
     * @param activity  the activity
     * @param posId     the pos id
     * @param wxKey     the key
     * @param listener  the listener
     */
    void showRewardVideoAd(Activity activity, String posId, String wxKey, ILrCallback listener);

    /**
     * load native InfoAd.
     *
     * @param activity  the activity
     * @param posId     the pos id
     * @param wxKey     the key
     * @param listener  the listener
     */
    void loadInfoNativeAd(Activity activity, String posId, String wxKey, int width, int height, ILrCallback listener);

    /**
     * show native InfoAd.
     *
     * @param activity  the activity
     * @param posId     the pos id
     * @param wxKey     the key
     * @param listener  the listener
     */
    void showInfoNativeAd(final Activity activity, final String posId, final String wxKey,
                          final int w, final int h, final int x, final int y, ILrCallback listener);

    /**
     * close native InfoAd.
     *
     * @param activity  the activity
     */
    void closeInfoStreamAd(final Activity activity);

    /**
     * buy. Parameters in the order and meaning of LrSmallApi.buy (totalCharge in fen).
     *
     * @param activity  the activity
     */
    void buy(Activity activity, String cpOrderNo, int totalCharge, String productId, String productName,
             int productAmount, String productDesc, String roleId, String roleName, String roleLevel,
             String vipLevel, String serverName, String serverId, String unionName, int balance,
             String asyncCallbackUrl, String extra, ILrCallback listener);

    /**
     * exit.
     *
     * @param activity  the activity
     * @param listener the listener
     */
    void exit(Activity activity, ILrCallback listener);

    /**
     * Sends an event with its properties as a map; this overload and the next differ only in the
     * type of the third argument.
     */
    void postEvent(Activity activity, String event, Map<String, Object> properties);

    /**
     * Sends the same kind of event, with the server data passed as one string instead of a map.
     */
    void postEvent(Activity activity, String event, String serverInfo);

    /**
     * Takes the activity so the implementation has a context to open the URL from.
     */
    void gotoBrowser(Activity activity, String url);
}
