/*
 * Forwards initialization and Activity lifecycle calls to the channel implementation held by
 * BnChannelSdkManager, but only while that manager's isChannel reports one is loaded. When none is
 * loaded, lifecycle calls are dropped, init answers its callback at once with code -2 and null
 * data, and getVersion returns null. isChannel only turns true inside BnChannelSdkManager.init, so
 * that init must run before these calls for any of them to reach the channel. The adapter is a
 * lazily created singleton whose only other state is the last init code.
 */
package com.jaltano.bnsmallsdk.channel;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.sdk.QDCallBack;
import com.jaltano.sdk.QDChannelApI;

import org.json.JSONObject;

public class BnChannelAdapter implements QDChannelApI {

    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
     * instance to threads that skip the lock.
     */
    private static volatile BnChannelAdapter bnChannelAdapter = null;

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two threads racing on the first call from each creating one.
     */
    public static BnChannelAdapter getInstance(){
        if (bnChannelAdapter == null){
            synchronized (BnChannelAdapter.class){
                if (bnChannelAdapter == null){
                    bnChannelAdapter = new BnChannelAdapter();
                }
            }
        }
        return  bnChannelAdapter;
    }

    /**
     * Holds the code from the channel's init callback; it stays 0 until that callback fires and is
     * not set on the -2 path.
     */
    private int initResult;

    /**
     * Wraps the caller's callback so the channel's result is logged and stored before being passed
     * on unchanged; the caller must handle a null JSONObject, which both paths can deliver.
     */
    @Override
    public void init(final QDCallBack qdCallBack) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().init(new QDCallBack() {
                @Override
                public void cannelResult(int code, JSONObject data) {
                    SmallLog.show("BnChannelAdapter","channel init result: " + code);
                    if (data != null){
                        SmallLog.show("BnChannelAdapter","channel init result data: " + data.toString());
                    }
                    initResult = code;
                    qdCallBack.cannelResult(code, data);
                }
            });
        }else {
            qdCallBack.cannelResult(-2, null);
        }
    }

    /**
     * This and each lifecycle method below forward only when isChannel is true; calls made before
     * a channel loads are ignored, not queued.
     */
    @Override
    public void onCreate(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().onNewIntent(activity, intent);
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().onWindowFocusChanged(activity, hasFocus);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (BnChannelSdkManager.getInstance().isChannel()){
            BnChannelSdkManager.getInstance().getQdChannelApI().onRequestPermissionsResult(
                    activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns null when no channel is loaded, so callers need a null check.
     */
    @Override
    public String getVersion() {
        if (BnChannelSdkManager.getInstance().isChannel()){
            return BnChannelSdkManager.getInstance().getQdChannelApI().getVersion();
        }

        return null;
    }
}
