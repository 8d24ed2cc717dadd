package com.jaltano.bnsmallsdk.base;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bnsmallsdk.small.ICallBack;

import java.util.HashMap;
import java.util.List;

public interface BaseSdk {

    /**
     * Called with the host activity, the setup parameters and a callback for the result.
     */
    void init(Activity activity, HashMap<String, Object> params, ICallBack listener);


    /**
     * Each method mirrors the Activity callback of the same name and is passed the activity that
     * triggered it.
     */
    interface Lifecycle {

        /**
         * Activity触发生命周期方法
         *
         * @param activity 启动生命周期方法的当前Activity
         */
        void onCreate(Activity activity);

        void onStart(Activity activity);

        void onResume(Activity activity);

        void onRestart(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);

        /**
         * Activity触发的onNewIntent的相应方法
         *
         * @param activity 当前activity
         * @param intent
         */
        void onNewIntent(Activity activity, Intent intent);

        /**
         * Activity触发的onActivityResult 的的相应方法
         *
         * @param activity    当前activity
         * @param requestCode
         * @param resultCode
         * @param data
         */
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        /**
         * Activity触发的onRequestPermissionsResult 相应方法
         *
         * @param activity
         * @param requestCode
         * @param permissions
         * @param grantResults
         */
        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        /**
         * Activity触发 onWindowFocusChanged 相应方法
         * @param activity
         * @param hasFocus
         */
        void onWindowFocusChanged(Activity activity, boolean hasFocus);

    }

    /**
     * Asks for the listed runtime permissions and reports through the listener.
     */
    void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack listener);

    /**
     * Handles leaving the game for the given activity and reports through the listener.
     */
    void exit(Activity activity, ICallBack listener);

}
