/*
 * Splash screen that reads ad data from the "bn_bundle" extra and an optional "limitTime"
 * parameter, then shows a white placeholder with a logo. It runs a once-per-second countdown on
 * the main looper. Ad events arrive through result: AD_SHOW removes the placeholder and stops the
 * countdown, while AD_ERROR and AD_CLOSE finish the screen. If no AD_SHOW has arrived by the time
 * the countdown reaches zero, the runnable finishes the screen itself. timeState is shared by the
 * countdown and the event handlers, and decides whether the timeout still applies.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnSplashActivity extends Activity implements OnSplashResult {
    //剩余时间
    private int limitTime = 3;
    /**
     * Loaded from the intent in initData; only its params map is read here.
     */
    private BnAdV2Entity bnAdV2Entity;
    /**
     * Set to true by splashFinish and onDestroy; nothing in this class reads it back.
     */
    private boolean isCallBack = false;
    private int defaultCode = 0;
    private String defaultMsg = "开屏页内部错误";
    private FrameLayout contentView;
    private RelativeLayout emptyView;

    //0 not showns 1 showed 2 other state
    private int timeState = 0;
    /**
     * Created in onCreate and set to null by closeCountDown. startCountDown and onDestroy check
     * it, so stopping twice has no effect.
     */
    private Handler timeHandler;
    //毫秒为单位
    private static final int TIME_SPACE = 1000;
    /**
     * Each tick decrements limitTime and reposts itself. With limitTime 3 the ticks at 1s, 2s and
     * 3s bring it to 0, and the run at about 4s times out. So the wait is about (limitTime + 1)
     * seconds, and the timeout acts only while timeState is still 0.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (limitTime > 0) {
                SmallLog.show("BnSplashActivity", "close time " + limitTime);
                limitTime -= 1;
                timeHandler.postDelayed(this, TIME_SPACE);
            } else {
                if (timeState == 0) {
                    SmallLog.show("BnSplashActivity", "limitTime overtime");
                    splashFinish(0, getResources()
                            .getString(UIManager.getString(BnSplashActivity.this,
                                    BnR.string.bn_tips_ad_show_error)));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmallLog.show("BnSplashActivity", "BnSplashActivity onCreate");
        // A restored instance does not reload the ad; it finishes at once.
        if (savedInstanceState != null) {
            splashFinish(0, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_ad_show_error)));
            return;
        }
        // initData may already have called finish(), but onCreate still builds the view and posts
        // the countdown. onDestroy later removes the pending callbacks.
        initData();

        timeHandler = new Handler(Looper.getMainLooper());

        contentView = new FrameLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView, layoutParams);

        initView();

        startCountDown();
    }

    /**
     * Any failure, such as a missing bundle, a non-String "limitTime" value or a value that does
     * not parse, is caught and finishes the screen. limitTime then keeps its earlier value of 3.
     */
    private void initData() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                splashFinish(0, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
                return;
            } else {
                Bundle bundle = intent.getBundleExtra("bn_bundle");
                bnAdV2Entity = (BnAdV2Entity) bundle.getSerializable("ad_data");
                // An empty params map is treated like missing data, so the ad must carry at least
                // one parameter.
                if (bnAdV2Entity == null || bnAdV2Entity.getParams() == null || bnAdV2Entity.getParams().size() <= 0) {
                    SmallLog.show("BnSplashActivity", "bnAdEntity data is null or params is null");
                    splashFinish(0, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
                    return;
                }
                if (bnAdV2Entity.getParams().containsKey("limitTime")) {
                    limitTime = Integer.parseInt((String) bnAdV2Entity.getParams().get("limitTime"));
                    SmallLog.show("BnSplashActivity", "setting limt time " + limitTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SmallLog.show("BnSplashActivity", "get intent data error, " + e.getMessage());
            splashFinish(0, getResources().getString(UIManager.getString(this, BnR.string.bn_tips_intent_page_error)));
            return;
        }

        // Zero or negative values from the params fall back to the default 3 seconds.
        if (limitTime <= 0) {
            limitTime = 3;
        }
    }

    /**
     * The placeholder fills the screen until startSplashShow removes it. The logo is 540 by 540
     * pixels, aligned to the bottom and centered horizontally. Errors are only logged, leaving an
     * empty content view.
     */
    private void initView() {
        try {
            SmallLog.show("BnSplashActivity", "set empty view");
            emptyView = new RelativeLayout(this);
            FrameLayout.LayoutParams emptyLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(emptyLayoutParams);
            emptyView.setBackgroundColor(Color.parseColor("#ffffff"));

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(UIManager.getDrawable(this, BnR.drawable.test_logo));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(540, 540);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            emptyView.addView(imageView, layoutParams);

            contentView.addView(emptyView);
        } catch (Exception e) {
            SmallLog.show("BnSplashActivity", "add emptyview error, " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posts nothing once the ad is showing or after closeCountDown has nulled the handler, so a
     * late call cannot restart the timeout.
     */
    private void startCountDown() {
        if (timeHandler != null && timeRunnable != null) {
            if (timeState == 0) {
                timeHandler.postDelayed(timeRunnable, TIME_SPACE);
            }
        }
    }

    /**
     * Nulls both the handler and the runnable after removing them. Any later startCountDown then
     * sees null and does nothing.
     */
    private void closeCountDown() {
        try {
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
            timeRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting timeState to 1 before stopping the countdown also makes an already running tick skip
     * the timeout branch.
     */
    public void startSplashShow() {
        SmallLog.show("BnSplashActivity", "start splash in activity");
        timeState = 1;
        closeCountDown();
        try {
            contentView.removeView(emptyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the code and message in the default fields, then finishes. splashFinish does not pass
     * them on to any other code.
     */
    public void splashShowError(int code, String message) {
        SmallLog.show("BnSplashActivity", "error splash in activity");
        timeState = 2;
        defaultCode = code;
        defaultMsg = message;
        splashFinish(defaultCode, defaultMsg);
    }

    public void splashClose(int code, String message) {
        SmallLog.show("BnSplashActivity", "finish splash in activity");
        timeState = 2;
        defaultCode = code;
        defaultMsg = message;
        splashFinish(defaultCode, defaultMsg);
    }

    /**
     * Stops the countdown only if it is still running. This covers a screen finished by the
     * timeout or an error before startSplashShow was called.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmallLog.show("BnSplashActivity", "onDestroy in activity, and state is " + timeState);
        if (timeHandler != null) {
            closeCountDown();
        }
        if (!isCallBack) {
            isCallBack = true;
        }
    }

    /**
     * Finishes on every call. The code and message are only used for the log message above.
     */
    private void splashFinish(int code, String message) {
        SmallLog.show("BnSplashActivity", "call back to sdk in activity");
        if (!isCallBack) {
            isCallBack = true;
        }
        finish();
    }

    /**
     * Entry point for OnSplashResult events. Codes other than AD_ERROR, AD_SHOW and AD_CLOSE are
     * ignored.
     */
    @Override
    public void result(int code, String message) {
        switch (code) {
            case BN_Constant.AD_ERROR:
                splashShowError(code, message);
                break;
            case BN_Constant.AD_SHOW:
                startSplashShow();
                break;
            case BN_Constant.AD_CLOSE:
                splashClose(code, message);
                break;
            default:
                break;
        }
    }
}
