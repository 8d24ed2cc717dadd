/*
 * Routes the app's statistics and lifecycle events to two ad-reporting wrappers, GdtLogSDK and
 * AppLogSDK. Each wrapper is gated by a flag read from a SdkUtils function switch. create enables
 * the GDTAction wrapper. init enables the TeaAgent wrapper and schedules activation 3 s later on
 * the main thread. The flags start false, so every forwarding method does nothing until the
 * matching setup call has run. Activation needs a non-empty uid from BnSmallManager. It pauses and
 * resumes the TeaAgent session around a sign-up report, then sets the user ID. The sign-up report
 * is skipped once a file on the SD card records isSignUp true.
 */
package com.jaltano.bnsmallsdk.ad.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.ad.statistics.gdt.GdtLogSDK;
import com.jaltano.bnsmallsdk.ad.statistics.toutiao.AppLogSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;

import org.json.JSONObject;

/**
 * @Description 渠道广点通、头条 上报广告行为
 */

public class BnStatisticsAdSDK implements StatisticsAdSDK, StaTouTiaoAdSDK, StaLifecycle {
    private final String TAG = "BnStatisticsAdSDK";
    /**
     * Created on the first getInstance call; every caller shares this object and its flags.
     */
    private static BnStatisticsAdSDK bnStatisticsAdSDK = null;
    /**
     * Set only in init and create; while false, the matching forwarding calls below are skipped.
     */
    private boolean isTouTiaoSdk = false;
    private boolean isXiaoMiSdk = false;
    private boolean isGdtSdk = false;

    public static BnStatisticsAdSDK getInstance() {
        if (bnStatisticsAdSDK == null) {
            synchronized (BnStatisticsAdSDK.class) {
                if (bnStatisticsAdSDK == null) {
                    bnStatisticsAdSDK = new BnStatisticsAdSDK();
                }
            }
        }
        return bnStatisticsAdSDK;
    }

    @Override
    public void startActivation(Activity activity) {
        SmallLog.show(TAG, "BnStatisticsAdSDK startActivation");
        // startActivation ends with AppLogSDK.stop, which passes the activity to TeaAgent.onPause;
        // endActivation does the reverse through AppLogSDK.start and TeaAgent.onResume.
        if (isTouTiaoSdk) {
            AppLogSDK.getInstance().stop(activity);
        }
    }

    @Override
    public void endActivation(Activity activity) {
        SmallLog.show(TAG, "BnStatisticsAdSDK endActivation");
        if (isTouTiaoSdk) {
            AppLogSDK.getInstance().start(activity);
        }
    }

    @Override
    public void create(Context context) {
        // create only sets up the GDTAction side, and onResume is the only method here that
        // forwards to it.
        isGdtSdk = SdkUtils.functionSwitch("BN_IS_GDT_SDK", false);
        if (isGdtSdk) {
            GdtLogSDK.getInstance().init(context);
        }
    }

    @Override
    public void init(Context context) {
        isTouTiaoSdk = SdkUtils.functionSwitch("BN_IS_TOU_TIAO_SDK", false);
        isXiaoMiSdk = SdkUtils.functionSwitch("BN_IS_TOU_TIAO_SDK", false);
        // Activation is scheduled even if AppLogSDK.init did not reach its own isInit state; every
        // AppLogSDK call then returns without reporting.
        if (isTouTiaoSdk) {
            AppLogSDK.getInstance().init(context);
            lazyActivation(context);
        }
    }

    //头条激活在初始化后延迟3s于主线程执行
    private void lazyActivation(final Context context) {
        try {
            SmallLog.show(TAG, "lazy activation toutiao");
            // Bound to the main looper, so the activation runs on the UI thread whatever thread
            // called init.
            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // init must have been given an Activity, because the cast happens inside the
                    // runnable, and the surrounding try only covers scheduling.
                    smallToutiaoActivation((Activity) context);
                    handler.removeCallbacks(this);
                }
            };
            // 3 * 1000 ms gives the 3 s delay from the existing comment.
            handler.postDelayed(runnable, 3 * 1000);
        } catch (Exception e) {
            SmallLog.show(TAG, "lazy activation toutiao error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Public, so it can also be called directly; each step still checks isTouTiaoSdk through the
     * methods it calls.
     */
    public void smallToutiaoActivation(Activity activity) {
        SmallLog.show(TAG, "activation toutiao");
        String uid = BnSmallManager.getInstance().getUid();
        // With a null or empty uid nothing is reported, and no further attempt is scheduled.
        if (!TextUtils.isEmpty(uid)) {
            //启动打开
            startActivation(activity);
            //上传头条注册上报
            registerAdvertResult();
            //启动结束
            endActivation(activity);
            //设置uid
            login(uid, true);
        } else {
            SmallLog.show(TAG, "activation toutiao fail, uid is null");
        }
    }

    //发送头条广告注册结果
    private void registerAdvertResult() {
        try {
            // Reads the same location AppLogSDK.saveSignUpState writes to, the "richeer" SD card
            // directory plus "/Ad" and file "toutiaoAd"; for example, a file holding
            // {"isSignUp":true} makes isSignedUp true and skips the upload.
            String path = FileUtils.getSDCardPath("richeer");
            path = path + "/Ad";
            String fileJson = FileUtils.getJsonFormFile(path, "toutiaoAd");
            SmallLog.show(TAG, "get file result to adver " + fileJson);
            // A missing file, unparsable JSON or no isSignUp key all leave isSignedUp false, so
            // sign-up is uploaded again.
            boolean isSignedUp = false;
            if (!TextUtils.isEmpty(fileJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(fileJson);
                    if (jsonObject.has("isSignUp")) {
                        // The cast throws if isSignUp is not a boolean; the inner catch keeps
                        // isSignedUp false.
                        isSignedUp = (boolean) jsonObject.get("isSignUp");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!isSignedUp) {
                SmallLog.show(TAG, "will upload signup");
                // A fixed sign-up of type "normal" with success true; register hands it to
                // AppLogSDK.signUp, which also saves the file that stops later uploads.
                StatisticsAdEntity statisticsAdEntity = new StatisticsAdEntity();
                StatisticsAdEntity.TTRegister ttRegister = new StatisticsAdEntity.TTRegister();
                ttRegister.type = "normal";
                ttRegister.isSuccess = true;
                statisticsAdEntity.ttRegister = ttRegister;
                register(statisticsAdEntity);
            }
        } catch (Exception e) {
            SmallLog.show(TAG, "will upload signup error " + e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public void logout(boolean result) {

    }

    @Override
    public void login(String userId, boolean result) {
        SmallLog.show(TAG, "BnStatisticsAdSDK setUid");
        if (isTouTiaoSdk) {
            AppLogSDK.getInstance().setUserID(userId);
        }
    }

    @Override
    public void register(StatisticsAdEntity statisticsAdEntity) {
        SmallLog.show(TAG, "BnStatisticsAdSDK register");
        if (isTouTiaoSdk) {
            // When the flag is on, the entity and its ttRegister must both be non-null.
            AppLogSDK.getInstance().signUp(statisticsAdEntity.ttRegister.type, statisticsAdEntity.ttRegister.isSuccess);
        }
    }

    @Override
    public void startGame(Context context) {

    }

    @Override
    public void exitGame(Context context) {
        SmallLog.show(TAG, "BnStatisticsAdSDK exitGame");
        if (isTouTiaoSdk) {
            // The context must be an Activity here as well.
            AppLogSDK.getInstance().exitGame((Activity)context);
        }
    }

    @Override
    public void enterHome() {

    }

    @Override
    public void createRole(StatisticsAdEntity statisticsAdEntity) {

    }

    @Override
    public void updateRole(StatisticsAdEntity statisticsAdEntity) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        SmallLog.show(TAG, "BnStatisticsAdSDK onResume");
        if (isTouTiaoSdk) {
            AppLogSDK.getInstance().onResume(activity);
        }
        // Only onResume reaches GdtLogSDK; onPause forwards to the TeaAgent side alone.
        if (isGdtSdk) {
            GdtLogSDK.getInstance().onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        SmallLog.show(TAG, "BnStatisticsAdSDK onPause");
        if (isTouTiaoSdk) {
            AppLogSDK.getInstance().onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
