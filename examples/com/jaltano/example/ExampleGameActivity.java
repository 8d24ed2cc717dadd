/*
 * Drives the SDK through a fixed chain of jobs, each started only from the previous job's
 * callback: init, the reward video load and show, the native ad load and show, client info, then
 * the save, read and server-time calls on BnQdSDK, ending in end(). Every callback is wrapped by
 * lr or bn, which prints the job name, code and payload before handing on. Failures skip ahead
 * instead of stopping, so the chain always reaches end(), except a failed init, which ends at
 * once. The done flag is the only state the host reads.
 */
package com.jaltano.example;

import android.app.Activity;
import android.os.Bundle;

import com.galtetec.lrsmallsdk.LrSmallApi;
import com.galtetec.lrsmallsdk.config.Constants;
import com.galtetec.lrsmallsdk.config.StatusCode;
import com.galtetec.lrsmallsdk.inter.ILrCallback;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.ICallBack;

import org.json.JSONObject;

/**
 * The game's part: calls the SDK's public API one job after another and prints each answer as it arrives.
 * The backend stand-in is started and Constant.URL_* pointed at it by ExampleGame before this Activity starts.
 */
public class ExampleGameActivity extends Activity {

    private static final String REWARD_PLACEMENT = "b5f0000000001";
    private static final String NATIVE_PLACEMENT = "b5f0000000002";

    /**
     * Set true only by end(); the host polls it to learn that the last job has answered.
     */
    public boolean done;

    /**
     * Lifecycle forwarding to LrSmallApi comes before init; only STATUS_OK from init starts the ad
     * jobs, and any other code ends the run at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LrSmallApi.onCreate(this, savedInstanceState);
        LrSmallApi.init(this, lr("init", code -> {
            if (code == StatusCode.STATUS_OK) {
                loadRewardVideo();
            } else {
                end();
            }
        }));
    }

    private void loadRewardVideo() {
        LrSmallApi.loadRewardVideoAd(this, REWARD_PLACEMENT, "", lr("loadRewardVideoAd", code -> {
            if (code == StatusCode.STATUS_AD_LOADED) {
                // The show callback can fire with several codes; only a close or an error moves on
                // to the native ad, and any other code is just printed while the chain waits.
                LrSmallApi.showRewardVideoAd(this, REWARD_PLACEMENT, "", lr("showRewardVideoAd", closed -> {
                    if (closed == StatusCode.STATUS_AD_CLOSE || closed == StatusCode.STATUS_ERROR) {
                        showNative();
                    }
                }));
            } else {
                // A reward video that did not load is skipped, so the native ad step still runs.
                showNative();
            }
        }));
    }

    private void showNative() {
        // Asks for a 300 by 150 ad measured in dp; a failed load goes straight to clientInfo so
        // the chain still finishes.
        LrSmallApi.loadInfoNativeAd(this, NATIVE_PLACEMENT, "", 300, 150, Constants.UNIT_DP, lr("loadInfoNativeAd", code -> {
            if (code == StatusCode.STATUS_AD_LOADED) {
                LrSmallApi.showInfoNativeAd(this, NATIVE_PLACEMENT, "", 300, 150, "center", "none", 0, 20,
                        Constants.UNIT_DP, lr("showInfoNativeAd", shown -> {
                            if (shown == StatusCode.STATUS_AD_SHOW || shown == StatusCode.STATUS_ERROR) {
                                clientInfo();
                            }
                        }));
            } else {
                clientInfo();
            }
        }));
    }

    private void clientInfo() {
        // Whatever code getClientInfo returns, the chain moves on to the BnQdSDK calls.
        LrSmallApi.getClientInfo(lr("getClientInfo", code -> gameData()));
    }

    private void gameData() {
        // Save, then read, then server time, each started inside the previous callback; bn ignores
        // the result code, so a failed save still leads to the read.
        BnQdSDK.getInstance().saveGameData("{\"level\":7,\"coins\":1200}", bn("saveGameData",
                () -> BnQdSDK.getInstance().getGameData(bn("getGameData",
                        () -> BnQdSDK.getInstance().sdkGetServiceTime(bn("sdkGetServiceTime", this::end))))));
    }

    private void end() {
        System.out.println("[game] done");
        done = true;
    }

    /**
     * Continuation that receives the LR result code, so a step can branch on it.
     */
    private interface Next {
        void on(int code);
    }

    /**
     * Adapts a Next into an ILrCallback that logs "[LrSmallApi.job] code info" first; info may
     * print as null.
     */
    private static ILrCallback lr(String job, Next next) {
        return (code, info) -> {
            System.out.println("[LrSmallApi." + job + "] " + code + " " + info);
            next.on(code);
        };
    }

    /**
     * Same as lr for BnQdSDK callbacks, but the code and data are only printed and never passed to
     * the next step.
     */
    private static ICallBack bn(String job, Runnable next) {
        return new ICallBack() {
            @Override
            public void result(int code, JSONObject data) {
                System.out.println("[BnQdSDK." + job + "] " + code + " " + data);
                next.run();
            }
        };
    }
}
