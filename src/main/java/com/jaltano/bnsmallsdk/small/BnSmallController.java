/*
 * Acts as the single controller that game-facing calls pass through. It brings the SDK up in
 * stages and turns each sub-SDK result into a JSONObject handed to an ICallBack. Start-up has a
 * required order: sdkInit runs the base setup once, then permission approval or an Android version
 * below 6.0 lifts sdkPreState from 0 to 1, then a later sdkInit lifts it to 2 and initialises the
 * managers. After that, initData fetches server config and moves smallState from 0 through 1 to 2.
 * Ad and share calls answer code 0 until smallState is 2, and several features answer code 0 when
 * sdkType is 1. The host forwards Activity lifecycle events, which drive background tracking,
 * offline-time statistics and the channel and ad-statistics adapters.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.DeviceUtils;
import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.callback.BnLoadAdCallBack;
import com.jaltano.bnsmallsdk.ad.callback.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.buy.BnPaySdk;
import com.jaltano.bnsmallsdk.buy.OnPayListener;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.cache.BnPerCacheManager;
import com.jaltano.bnsmallsdk.channel.BnChannelAdapter;
import com.jaltano.bnsmallsdk.channel.BnChannelSdkManager;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.bnsmallsdk.share.BnShareDialogFragment;
import com.jaltano.bnsmallsdk.share.BnShareSdk;
import com.jaltano.bnsmallsdk.share.OnShareLitsener;
import com.jaltano.bnsmallsdk.share.WxShareHelper;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.shopping.BnShoppingManager;
import com.jaltano.bnsmallsdk.shopping.OnAddMoneyCallBack;
import com.jaltano.bnsmallsdk.shopping.OnOpenShopListener;
import com.jaltano.bnsmallsdk.small.download.OnUpdateListener;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.AESUtils;
import com.jaltano.bnsmallsdk.utils.BnGameHelper;
import com.jaltano.bnsmallsdk.utils.BnMiitHelper;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.PermissionManager;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.verifyname.BnVerifyName;
import com.jaltano.bnsmallsdk.verifyname.BnVerifyNameImpl;
import com.jaltano.sdk.QDCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BnSmallController extends BnStatisticsController {

    /**
     * Log text written by share, shake and saveGameData when sdkType is 1 and the feature is
     * refused.
     */
    private final static String NO_FUNCTION_HINT = "bnAdSdk no function";

    //sdk预备处理 0未开始1基础通过2已通过
    private AtomicInteger sdkPreState = new AtomicInteger(0);

    /**
     * Guards the one-time base configuration in sdkInit; compareAndSet lets only the first caller,
     * on any thread, run that block.
     */
    private AtomicBoolean sdkInitState = new AtomicBoolean(false);

    /**
     * 小游戏当前状态
     * 0未开始初始化
     * 1初始化中
     * 2初始化结束
     */
    private int smallState = 0;

    /**
     * Every log line from this controller goes through SmallLog under the same tag, so filtering
     * on that tag shows the whole start-up sequence.
     */
    private void showLog(String log) {
        SmallLog.show("BnSmallController", log);
    }


    /**
     * 初始化sdk类型
     */
    public void initSdkType() {
        // sdkType is not declared in this class; 0 selects the branches that init the channel
        // manager and channel adapter and forward the Wx share messages. The value is passed to
        // BnSmallManager so other components can read the same type.
        sdkType = 0;
        BnSmallManager.getInstance().setSdkType(sdkType);
        showLog("init sdk type " + sdkType);
    }

    /**
     * Safe to call more than once. On Android 6.0+ without earlier permission, the first call does
     * the base setup but leaves sdkPreState at 0, so the managers stay uninitialised. After
     * onRequestRunPermission succeeds (0 becomes 1), a second call moves the state to 2 and runs
     * the manager inits.
     */
    public void sdkInit(Context context) {
        showLog("sdk init " + sdkType + sdkInitState + sdkPreState);
        /* 基础配置，同一应用只执行一次
         * 1 初始化工具类
         * 2 获取manifest中信息
         * 3 初始化渠道
         */
        if (sdkInitState.compareAndSet(false, true)) {
            showLog("sdk init base configure");
            ToastUtils.init(context.getApplicationContext());
            DeviceInfoManager.init(context);
            SharePreUtils.init(context.getApplicationContext());
            // Manifest data is loaded before the channel manager is initialised and before any
            // later step reads BnSmallManager.
            BnSmallManager.getInstance().setDataFromManifest(context);
            if (sdkType == 0) {
                // Only sdkType 0 initialises the channel SDK manager; other types skip it here and
                // also skip initChannel after the server data arrives.
                BnChannelSdkManager.getInstance().init();
            }
        }
        // Runs before the compare-and-set below so that, on an old Android version or with
        // permission already granted, the state reaches 1 and the manager inits happen in this
        // same call.
        settingPre();
        /**
         * 前置准备完毕，初始化sdk
         */
        if (sdkPreState.compareAndSet(1, 2)) {
            // compareAndSet(1, 2) makes this block run at most once. State 0 (preconditions not
            // met) and state 2 (already done) both skip it.
            showLog("sdk init pre configure");
            BnSmallManager.getInstance().init(context);
            BnQueueFileManager.getInstance().init();
            BnPerCacheManager.getInstance().init();
            // Runs last, after the managers that BnSmallManager and the cache depend on have been
            // initialised.
            BnSmallManager.getInstance().getFirstTime();
        }
    }

    /**
     * 判断前置条件是否满足
     * 低于6.0无需申请权限，直接提升为1
     * 否则已申请过sdk权限时提升为1
     */
    private void settingPre() {
        // Only acts from state 0 and never lowers the state, so a later call cannot undo 1 or 2.
        if (sdkPreState.get() != 0) {
            return;
        }
        // Below API 23 (M) there are no runtime permissions, so the precondition counts as met at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sdkPreState.set(1);
            return;
        }
        // If the SDK permissions were requested earlier, the state becomes 1; otherwise it stays
        // 0, and initData refuses with the no-permission message.
        if (PermissionManager.getInstance().isRequestSdkPermission()) {
            sdkPreState.set(1);
        }
    }

    //初始化子sdk功能
    private void initFunctionSDK() {
        // Called only after the server init data arrives with a success code, is non-null, and
        // does not force an update. StatisticsSdk receives the current unix time as its start
        // time.
        showLog("init child sdk function");
        BnAdSDK.getInstance().init();
        BnShareSdk.getInstance().init();
        StatisticsSdk.getInstance().init(TimeUtil.unixTime());
        BnStatisticsAdSDK.getInstance().init(BnSmallManager.getInstance().getContext());
    }


    /**
     * 申请权限无需任何依赖
     */
    public void onRequestRunPermission(Activity activity, List<String> permission, final ICallBack iCallBack) {
        // Only a success code moves sdkPreState, and only from 0 to 1, so states 1 and 2 are
        // untouched. The caller's callback always fires afterwards with the same code and data.
        // This does not call sdkInit, so the caller must call sdkInit again to reach state 2.
        showLog("sdk onRequestRunPermission");
        PermissionManager.getInstance().onRequestRunPermission(activity, permission, new ICallBack() {
            @Override
            public void result(int code, JSONObject resultData) {
                if (code == Constant.CODE_SUCCESS) {
                    showLog("sdk request permission success " + String.valueOf(sdkPreState));
                    sdkPreState.compareAndSet(0, 1);
                }
                iCallBack.result(code, resultData);
            }
        });
    }

    /**
     * Shortcut that creates a fresh JSONObject holding only the message.
     */
    public JSONObject setMsgToData(String msg) {
        return setMsgToData(null, msg);
    }

    /**
     * Creates the object when it is null and adds "msg" only when msg is non-empty; an empty msg
     * returns the object unchanged. Callers such as openShopping ignore the return value because
     * the passed object is changed in place.
     */
    public JSONObject setMsgToData(JSONObject jsonObject, String msg) {
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            if (!TextUtils.isEmpty(msg)) {
                jsonObject.put("msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 初始化游戏
     * 先获取数据，在判断是否加载子功能sdk
     */
    public void initData(final ICallBack initCallBack) {
        // A state of 1 or 2 passes this check; only 0, meaning permissions not yet granted, is
        // refused with code 0.
        if (sdkPreState.get() == 0) {
            showLog("init error , no request permission");
            initCallBack.result(0, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_apply_permission)));
            return;
        }
        if (smallState != 0) {
            showLog("init error , do not repeat init");
            // A repeated call answers with code 1 and an explanatory message instead of 0. The
            // empty initTime goes into the offline-time calculation.
            callbackInitResult(1, "请勿重复进行初始化", "", initCallBack);
            return;
        }
        // Marked as in progress before the asynchronous work, so a second initData during the
        // request is refused.
        smallState = 1;
        // sdkType 2 skips the device identifier lookup and requests the server data straight away.
        if (sdkType != 2) {
            // The check is greater than M, so API 23 itself takes the else branch and requests
            // directly; API 24 and above fetch the identifier first.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                BnMiitHelper.getInstance().init(BnSmallManager.getInstance().getApplicationContext());
                BnMiitHelper.getInstance().getData(BnSmallManager.getInstance().getApplicationContext(), new BnMiitHelper.OnMiitCallBack() {
                    @Override
                    public void result(int code) {
                        // The callback's code is ignored; only whether an oaid was obtained
                        // counts. An empty oaid resets smallState to 0, so the game can call
                        // initData again.
                        if (TextUtils.isEmpty(BnMiitHelper.getInstance().getOaid())) {
                            smallState = 0;
                            initCallBack.result(0, setMsgToData("获取oaid失败"));
                        } else {
                            requestInitData(initCallBack);
                        }
                    }
                });

            } else {
                requestInitData(initCallBack);
            }
        } else {
            requestInitData(initCallBack);
        }
    }

    /**
     * Asks MainModel for the start-up data and routes the reply to the success path, the
     * forced-update path or the cached-data error path.
     */
    private void requestInitData(final ICallBack initCallBack) {
        showLog("request init data from service");
        //请求游戏启动接口，获取数据
        MainModel mainModel = new MainModel();
        mainModel.init(new MainModel.InitCallBack() {
            @Override
            public void result(final int code, final String message, InitEntity initEntity) {
                showLog("init data result " + code + " " + message);
                // Set to 2 for success and failure alike. After any server reply, initData refuses
                // repeats and the smallState checks in loadingAd, showAd and share pass. On
                // failure, callbackError loads the cached config.
                smallState = 2;
                if (code == Constant.CODE_SUCCESS) {
                    // A success code with no entity is handled like a failed request, falling back
                    // to the cached init data.
                    if (initEntity == null) {
                        callbackError("获取服务器数据失败", initCallBack);
                        return;
                    }
                    // Saved before the update check, so the fresh config is stored even when a
                    // forced update stops the init here.
                    BnDataManager.saveInitData(initEntity);
                    // On a forced update, the sub-SDKs are not initialised and no init result is
                    // sent from this path; the game only hears back if the update listener reports
                    // type "1".
                    if (updateSdk(code, initEntity, initCallBack)) {
                        return;
                    }
                    initFunctionSDK();
                    showLog("get init data success");
                    // For sdkType 0 the success callback waits until the channel adapter reports
                    // back; other types answer at once with code 1.
                    if (sdkType == 0) {
                        initChannel(message, initEntity, initCallBack);
                    } else {
                        callbackInitResult(1, message, initEntity.getTime(), initCallBack);
                        afterInit();
                    }
                } else {
                    showLog("get init data error " + code);
                    callbackError(message, initCallBack);
                }
            }
        });
    }

    /**
     * 弹框提示更新
     *
     * @param code
     * @param initEntity
     * @param initCallBack
     * @return 是否强制更新
     */
    private boolean updateSdk(final int code, final InitEntity initEntity, final ICallBack initCallBack) {
        // Returns true only when update state is "1" and update_type is "1". For example, state
        // "1" with type "0" shows the update prompt, returns false, and init continues normally.
        // Any state other than "1" shows nothing.
        try {
            if (initEntity.getUpdate() != null) {
                final InitEntity.Update update = initEntity.getUpdate();
                if ("1".equals(update.getState())) {
                    BnSdkManager.update(update.getUpdate_type(), update.getMsg(), update.getLink()
                            , new OnUpdateListener() {
                                @Override
                                public void result(String type) {
                                    // When the update listener reports "1", the game gets the
                                    // original server code with a forced-update message; other
                                    // types produce no callback.
                                    if ("1".equals(type)) {
                                        initCallBack.result(code, setMsgToData("应用强制更新"));
                                    }
                                }
                            });
                    return "1".equals(update.getUpdate_type());
                }
            }
        } catch (Exception e) {
            showLog("show update dialog error, " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 初始化第三方渠道，将三方在初始化完后，再回调数据
     *
     * @param message
     * @param initEntity
     * @param initCallBack
     */
    private void initChannel(final String message, final InitEntity initEntity, final ICallBack initCallBack) {
        // The adapter's result code is ignored: every channel reply ends in a code-1 init result,
        // then afterInit, then the name-verification check.
        BnChannelAdapter.getInstance().init(new QDCallBack() {
            @Override
            public void cannelResult(int code, JSONObject jsonObject) {
                callbackInitResult(1, message, initEntity.getTime(), initCallBack);
                afterInit();
                Context context = BnSmallManager.getInstance().getContext();
                // Name verification only runs when the stored context is an Activity, since
                // startVerifyName needs one; otherwise init ends after afterInit.
                if (context instanceof Activity) {
                    BnVerifyName.getInstance().init(initEntity.getReal_name());
                    BnVerifyName.getInstance().startVerifyName((Activity) context, new BnVerifyNameImpl.OnVerifyNameListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResult(int code, String message) {
                            //2为结束
                            if (code == Constant.VN_CLOSE) {
                                // When verification reports VN_CLOSE, the SDK exit steps run
                                // first. The process is then killed 500 ms later through a
                                // Handler, which is bound to the Looper of the thread running this
                                // callback.
                                BnSmallController.this.exit();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.exit(0);
                                    }
                                }, 500);
                            }
                        }
                    });
                }
            }
        });
    }


    //错误时，从缓存中获取数据。
    private void callbackError(String message, ICallBack initCallBack) {
        // Loads the cached init data and saves it back as current, so later reads of the init data
        // see the last stored config. The game gets code 0 with a null initTime.
        InitEntity cacheEntity = BnDataManager.getInitCacheData();
        BnDataManager.saveInitData(cacheEntity);
        callbackInitResult(0, message, null, initCallBack);
    }

    /**
     * Builds the init reply that the game receives. offline_time is computed by StatisticsSdk from
     * initTime. If a put fails, the error is logged and the partly filled object is still
     * delivered.
     */
    private void callbackInitResult(int code, String msg, String initTime, ICallBack initCallBack) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("msg", msg);
            resultJson.put("offline_time", String.valueOf(StatisticsSdk.getInstance().getLeaveTime(initTime)));
            resultJson.put("uid", BnSmallManager.getInstance().getUid());
            resultJson.put("is_pad", BnSmallManager.getInstance().getIsPad());
            resultJson.put("app_id", BnSmallManager.getInstance().getAppId());
        } catch (Exception e) {
            showLog("setting init result jsonObj error " + e.getMessage());
            e.printStackTrace();
        }
        initCallBack.result(code, resultJson);
    }

    private void afterInit() {
        // Starts offline-time tracking and then asks the pay SDK to repair any orders left over
        // from earlier runs.
        StatisticsSdk.getInstance().leaveStart();
        BnPaySdk.getInstance().repairOrderFromInit();
    }

    /**
     * 加载广告
     *
     * @param adposId
     * @param iCallBack
     */
    public void loadingAd(String adposId, Map<String, Object> params, final ICallBack iCallBack) {
        showLog("loading ad");
        // Without a finished init, the reply carries the ad id and any extra from params, so the
        // game can match the failure to its request.
        if (smallState != 2) {
            showLog("loading AD error, no init ");
            callbackLoadingAdError(adposId, params, UIManager.getText(BnR.string.bn_tips_no_init), iCallBack);
            return;
        }
        // Params are passed to BnAdSDK as a HashMap, and the ad SDK's message is dropped; only its
        // code and JSON reach the game.
        BnAdSDK.getInstance().loadAd(adposId, (HashMap<String, Object>) params, new BnLoadAdCallBack() {
            @Override
            public void onResult(int code, String msg, JSONObject jsonObject) {
                iCallBack.result(code, jsonObject);
            }
        });
    }

    private void callbackLoadingAdError(String adposId, Map<String, Object> params, String msg, ICallBack iCallBack) {
        // Pulls "extra" out of params when present. A null map gives a null extra, and a
        // non-string value throws inside the try, which leaves extra null.
        String extra = null;
        try {
            if (params != null) {
                if (params.containsKey("extra")) {
                    extra = (String) params.get("extra");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackLoadingAdError(adposId, extra, msg, iCallBack);
    }


    /**
     * 加载广告的错误数据
     *
     * @param adposId
     * @param extra
     * @param msg
     * @param iCallBack
     */
    private void callbackLoadingAdError(String adposId, String extra, String msg, ICallBack iCallBack) {
        // org.json drops a key when put gets a null value, so with no extra the reply holds only
        // "msg" and "ad_id". The reply code is always 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("ad_id", adposId);
            jsonObject.put("extra", extra);
        } catch (Exception e) {
            showLog("get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }
        showLog("get load ad result data:" + jsonObject.toString());
        iCallBack.result(0, jsonObject);
    }


    /**
     * 展示广告
     *
     * @param adposId
     * @param params
     * @param iCallBack
     */
    public void showAd(String adposId, Map<String, Object> params, final ICallBack iCallBack) {
        // Unlike loadingAd, a refusal here carries only the message, not the ad id or extra.
        if (smallState != 2) {
            showLog("show AD error, no init ");
            iCallBack.result(0, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_init)));
            return;
        }
        BnAdSDK.getInstance().showAd(adposId, (HashMap<String, Object>) params, new BnShowAdCallBack() {
            @Override
            public void result(int code, String message, JSONObject jsonObject) {
                iCallBack.result(code, jsonObject);
            }
        });
    }


    public void share(final String extra, final ICallBack iCallBack) {
        showLog("share");
        //初始化failinfo信息，尽量保存extra
        JSONObject failResult = new JSONObject();
        try {
            failResult.put("extra", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // sdkType 1 is checked before init state, so that type always gets the no-function
        // message.
        if (sdkType == 1) {
            showLog(NO_FUNCTION_HINT);
            iCallBack.result(0, setMsgToData(failResult, UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        if (smallState != 2) {
            showLog("no finish init, can not share");
            iCallBack.result(0, setMsgToData(failResult, UIManager.getText(BnR.string.bn_tips_no_init)));
            return;
        }
        //检查是否已有分享所需的初始化数据
        if (BnSmallManager.getInstance().getInitEntity() == null) {
            showLog("will open share view error, the initData is null ");
            iCallBack.result(0, setMsgToData(failResult, UIManager.getText(BnR.string.bn_tips_share_fail_data_error)));
            return;
        }
        List<ShareViewEntity> shareViewList = getShareViewData();
        if (shareViewList.isEmpty()) {
            showLog("will open share view error, the share list size is 0 ");
            iCallBack.result(0, setMsgToData(failResult, UIManager.getText(BnR.string.bn_tips_share_fail_data_error)));
        } else {
            showLog("will open share view");
            try {
                // The share context is cast to Activity inside the try, so a wrong context type,
                // or a failure while showing the dialog, ends in the page-error reply.
                FragmentManager fragmentManager = ((Activity) BnSmallManager.getInstance().getShareContext()).getFragmentManager();
                BnShareDialogFragment bnShareDialogFragment = new BnShareDialogFragment();
                bnShareDialogFragment.setData(extra, shareViewList);
                // Each choice or cancel in the dialog becomes one reply holding type, msg and
                // extra, with the fragment's code passed through.
                bnShareDialogFragment.setOnShareLitsener(new OnShareLitsener() {
                    @Override
                    public void result(String type, int code, String extra, String msg) {
                        JSONObject shareResult = new JSONObject();
                        try {
                            shareResult.put("type", type);
                            shareResult.put("msg", msg);
                            shareResult.put("extra", extra);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        iCallBack.result(code, shareResult);
                    }
                });
                bnShareDialogFragment.show(fragmentManager, "share");
            } catch (Exception e) {
                showLog("will open share view error " + e.getMessage());
                e.printStackTrace();
                iCallBack.result(0, setMsgToData(failResult, UIManager.getText(BnR.string.bn_tips_share_fail_page_error)));
            }

        }
    }

    private List<ShareViewEntity> getShareViewData() {
        // Builds the share options in a fixed order. A non-empty getWxshare_appid() adds types 0
        // and 1, and a non-empty getQqshare_appid() adds types 2 and 3. With only the second id
        // set, the list holds types 2 and 3. With neither set, the list is empty and share fails
        // with the data-error message.
        InitEntity initEntity = BnSmallManager.getInstance().getInitEntity();
        List<ShareViewEntity> data = new ArrayList<>();
        if (!TextUtils.isEmpty(initEntity.getWxshare_appid())) {
            ShareViewEntity shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "微信";
            shareViewEntity.type = 0;
            data.add(shareViewEntity);

            shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "微信朋友圈";
            shareViewEntity.type = 1;
            data.add(shareViewEntity);
        }


        if (!TextUtils.isEmpty(initEntity.getQqshare_appid())) {
            ShareViewEntity shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "QQ";
            shareViewEntity.type = 2;
            data.add(shareViewEntity);

            shareViewEntity = new ShareViewEntity();
            shareViewEntity.name = "QQZone";
            shareViewEntity.type = 3;
            data.add(shareViewEntity);
        }


        return data;
    }

    /**
     * Kept after shake so that stopShake can cancel the vibration that is running.
     */
    private Vibrator vibrator;

    public void shake(int time, String vibrationStrength) {
        if (sdkType == 1) {
            showLog(NO_FUNCTION_HINT);
            return;
        }
        try {

            // -1 means the default duration of 60 ms; any other value is used as given, in
            // milliseconds.
            if (time == -1) {
                time = 60;
            }
            // From API 26 (O) the strength can be chosen: "1", "2" and "3" map to the weak, medium
            // and strong constants, and anything else, including null, keeps the default
            // amplitude. VibrationEffect.createOneShot rejects a non-positive duration, and that
            // exception is caught below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
                if ("1".equals(vibrationStrength)) {
                    amplitude = Constant.VIBRATE_WEAK;
                } else if ("2".equals(vibrationStrength)) {
                    amplitude = Constant.VIBRATE_JUST;
                } else if ("3".equals(vibrationStrength)) {
                    amplitude = Constant.VIBRATE_STRONG;
                }
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(time, amplitude);
                vibrator = (Vibrator) BnSmallManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(vibrationEffect);
            } else {
                // Older versions can only set the duration; vibrationStrength is ignored.
                vibrator = (Vibrator) BnSmallManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);  //获取系统震动服务
                vibrator.vibrate(time);//震动毫秒数
            }
        } catch (Exception e) {
            showLog("shake error, " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void stopShake() {
        try {
            // The field is cleared after cancel so that repeated calls do nothing. goAppToHome,
            // exit and onDestroy all call this.
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 网络状态检测
     *
     * @param context
     * @param iCallBack
     */
    public void sdkNetworkState(Context context, final ICallBack iCallBack) {
        // The reply code is always 1; the actual result is in "state", "1" when a network is
        // available and "0" otherwise. A null callback skips the reply but the check still runs.
        boolean hasNetwork = DeviceUtils.isHaveNetwork(context.getApplicationContext());
        if (iCallBack != null) {
            JSONObject jsonObject = new JSONObject();
            int code = 0;
            if (hasNetwork) {
                code = 1;
            }
            try {
                jsonObject.put("state", String.valueOf(code));
            } catch (Exception e) {
                e.printStackTrace();
            }
            iCallBack.result(1, jsonObject);
        }
    }

    /**
     * 保存游戏数据
     *
     * @param gameData
     * @param iCallBack
     */
    public void saveGameData(String gameData, final ICallBack iCallBack) {
        // Saves through the cache manager; the reply carries only its code and message, and the
        // returned data string is dropped.
        if (sdkType == 1) {
            showLog(NO_FUNCTION_HINT);
            iCallBack.result(0, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        BnPerCacheManager.getInstance().saveGameData(gameData, new BnPerCacheManager.EditDataCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                iCallBack.result(code, setMsgToData(msg));
            }
        });
    }

    public void forceUpGameData(String eAppId, String uid, String data, final ICallBack iCallBack) {
        // Unlike saveGameData, this has no sdkType check and names the app id and uid explicitly;
        // the reply carries only code and message.
        BnPerCacheManager.getInstance().forceUpGameData(eAppId, uid, data, new BnPerCacheManager.EditDataCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                iCallBack.result(code, setMsgToData(msg));
            }
        });
    }

    public void getSerivceGameData(String eAppId, String uid, final ICallBack iCallBack) {
        // Reads the stored data from the server for the given app id and uid, returning msg and
        // the raw data string under "data".
        BnPerCacheManager.getInstance().getDataFromService(eAppId, uid, new BnPerCacheManager.EditDataCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("msg", msg);
                    resultJson.put("data", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(code, resultJson);
            }
        });
    }

    public void getGameData(final ICallBack iCallBack) {
        // Reads the game data through the cache manager with the current app context, unlike
        // getSerivceGameData, which names app id and uid.
        if (sdkType == 1) {
            showLog("bnAdSdk no share function");
            iCallBack.result(0, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        BnPerCacheManager.getInstance().getGameData(new BnPerCacheManager.EditDataCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("msg", msg);
                    resultJson.put("data", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(code, resultJson);
            }
        });
    }

    public void buy(Activity activity, PayOrderInfo payOrderInfo, final ICallBack iCallBack) {
        // Only code 2 with a non-null result entity adds the order fields; every other code
        // replies with just the message.
        showLog("pay start");
        BnPaySdk.getInstance().pay(payOrderInfo, new OnPayListener() {
            @Override
            public void result(int code, String msg, BnPayResultEntity bnPayResultEntity) {
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("msg", msg);
                    if (code == 2 && bnPayResultEntity != null) {
                        resultJson.put("pay_bn_oid", bnPayResultEntity.getC2());
                        resultJson.put("pay_cp_oid", bnPayResultEntity.getXl());
                        resultJson.put("pay_pid", bnPayResultEntity.getD9());
                        resultJson.put("money", bnPayResultEntity.getJe());
                    }
                } catch (Exception e) {
                    showLog("pay error, joint result data error " + e.getMessage());
                    e.printStackTrace();
                }
                iCallBack.result(code, resultJson);
            }
        });
    }

    public void sendProduct(final Activity activity, String bnOid) {
        showLog("will send product");
        // The order id is stored locally before the server call. Only a reply with code 1 deletes
        // it, so a failed or lost reply leaves the record in the table.
        try {
            showLog("save data from send product");
            BnPayOrderService.insertAll(activity.getApplicationContext(), bnOid);
        } catch (Exception e) {
            showLog("send product save data error " + e.getMessage());
            e.printStackTrace();
        }
        BnPayModel bnPayModel = new BnPayModel();
        bnPayModel.updateOrder(bnOid, new BnPayModel.OnSendProductCallBack() {
            @Override
            public void result(int code, String message, String bnPayOid) {
                showLog("send product result " + code + " " + message);
                // Deletes the id returned by the server, not the bnOid argument, so both are
                // expected to match.
                if (code == 1) {
                    //如果请求成功，删除db数据
                    try {
                        List<String> pays = new ArrayList<>();
                        pays.add(bnPayOid);
                        BnPayOrderService.deleteOrder(activity, pays);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public void setOnRepairListener(OnRepairOrderListener onRepairListener) {
        // Despite the name, this hands the listener straight to BnPaySdk.repairOrder, which starts
        // the repair with it.
        BnPaySdk.getInstance().repairOrder(onRepairListener);
    }

    @Override
    public void goAppToHome() {
        // Vibration is stopped before the superclass handles the move to the background.
        stopShake();
        super.goAppToHome();
    }

    @Override
    public void backAppFromHome() {
        // Offline time is requested before the superclass handles the return to the foreground.
        callbackTimeFromComeback();
        super.backAppFromHome();
    }

    private void callbackTimeFromComeback() {
        // Without an offline listener, no server time is fetched and nothing is reported.
        if (StatisticsSdk.getInstance().getOnOfflineListener() == null) {
            return;
        }
        getServiceTimeFromSerivce(new GetServiceTimeCallBack() {
            @Override
            public void result(int code, String msg, String serviceTime) {
                // The leave time is computed from the server time, which is null when fetching or
                // decoding failed. Tracking then restarts so the next background period is
                // measured on its own.
                long time = StatisticsSdk.getInstance().getLeaveTime(serviceTime);
                StatisticsSdk.getInstance().callbackTimeFromComeback(time);
                StatisticsSdk.getInstance().leaveStart();
            }
        });
    }

    /**
     * 获取服务器时间
     *
     * @param iCallBack
     */
    public void getServiceTime(final ICallBack iCallBack) {
        // A null callback makes this a no-op, because the result would have nowhere to go.
        if (iCallBack == null) {
            return;
        }
        if (sdkType == 1) {
            showLog("bnAdSdk no share function");
            iCallBack.result(0, setMsgToData(UIManager.getText(BnR.string.bn_tips_no_function)));
            return;
        }
        /* sgVerision为1时，服务器时间采用AES加密；为0时已解密 */
        getServiceTimeFromSerivce(new GetServiceTimeCallBack() {
            @Override
            public void result(int code, String msg, String serviceTime) {
                JSONObject resultJson = new JSONObject();
                try {
                    long time = 0;
                    // With sgVerision 1 the string still needs AES decoding here; with 0 it was
                    // already decoded by getServiceTimeFromSerivce. A failed parse throws before
                    // the put, so the reply lacks "time" but still carries msg.
                    if (BnSmallManager.getInstance().sgVerision == 1) {
                        String decodeTime = AESUtils.decode(serviceTime);
                        if (!TextUtils.isEmpty(decodeTime)) {
                            time = Long.valueOf(decodeTime);
                        }
                    } else if (!TextUtils.isEmpty(serviceTime)) {
                        time = Long.valueOf(serviceTime);
                    }
                    resultJson.put("time", time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(code, setMsgToData(resultJson, msg));
            }
        });
    }

    /**
     * data holds plain text time for sgVerision 0, the still-encoded string for 1, and null when
     * the request or decoding failed.
     */
    public interface GetServiceTimeCallBack {
        void result(int code, String msg, String data);
    }

    public interface InitCallBack {
        void result(int code, String msg);
    }

    /**
     * 向服务器获取时间
     *
     * @param getServiceTimeCallBack
     */
    private void getServiceTimeFromSerivce(final GetServiceTimeCallBack getServiceTimeCallBack) {
        // Fetches the server time and delivers it in the format that sgVerision calls for. The
        // callback receives null data on a non-success code, an empty time, an sgVerision other
        // than 0 or 1, or a failed decode.
        MainModel mainModel = new MainModel();
        mainModel.getServiceTime(new MainModel.GetServiceCaallBack() {
            @Override
            public void result(int code, String message, ServiceTimeEntity serviceTimeEntity) {
                showLog("getServiceTime result " + code + " " + message);
                if (code == Constant.CODE_SUCCESS && !TextUtils.isEmpty(serviceTimeEntity.getService_time())) {
                    if (BnSmallManager.getInstance().sgVerision == 0) {
                        String time = serviceTimeEntity.getService_time();
                        // A true result means the decoded time was delivered; on false, control
                        // falls through to the null reply below.
                        if (deCodeTime(code, message, time, getServiceTimeCallBack)) {
                            return;
                        }
                    } else if (BnSmallManager.getInstance().sgVerision == 1) {
                        if (getServiceTimeCallBack != null) {
                            getServiceTimeCallBack.result(code, message, serviceTimeEntity.getService_time());
                        }
                        return;
                    }
                }
                if (getServiceTimeCallBack != null) {
                    getServiceTimeCallBack.result(code, message, null);
                }
            }
        });
    }

    /**
     * 最初的时间反馈加密方式
     *
     * @param code                   状态值
     * @param msg                    状态消息
     * @param serviceTime            加密字符串时间
     * @param getServiceTimeCallBack 数据回调
     * @return 数据转换是否成功
     */
    private boolean deCodeTime(int code, String msg, String serviceTime, GetServiceTimeCallBack getServiceTimeCallBack) {
        try {
            // The time arrives as Base64 text, which is decoded to bytes and then RC4-decrypted
            // with the secret from BnSmallManager.
            byte[] encryptedTime = Base64.decode(serviceTime, Base64.DEFAULT);
            String time = RC4.decry_RC4(encryptedTime, BnSmallManager.getInstance().getSecret());
            // An empty decrypted result counts as failure, so the caller sends null instead of an
            // empty string.
            if (TextUtils.isEmpty(time)) {
                return false;
            }
            if (getServiceTimeCallBack != null) {
                getServiceTimeCallBack.result(code, msg, time);
            }
            return true;
        } catch (Exception e) {
            showLog("getServiceTime decode error " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }


    public void setOnOfflineListener(final ICallBack iCallBack) {
        // Each offline time reported by StatisticsSdk reaches the game with code 1 and the time in
        // "time"; this listener also enables the fetch in callbackTimeFromComeback.
        StatisticsSdk.getInstance().setOnOfflineListener(new StatisticsSdk.OnOfflineListener() {
            @Override
            public void result(long offlineTime) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "获取离线时间成功");
                    jsonObject.put("time", offlineTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(1, jsonObject);
            }
        });
    }

    public void setOnSelectHomeListener(final ICallBack iCallBack) {
        // The helper's code is passed through as the reply code: 1 means the app went to the
        // background, and any other value means it came back.
        BnGameHelper.getInstance().setOnSelectHomeListener(new BnGameHelper.OnSelectHomeListener() {
            @Override
            public void onSelect(int code) {
                //1为进入后台，否则为回到前台
                if (iCallBack != null) {
                    String msg;
                    if (code == 1) {
                        msg = "应用从前台进入后台";
                    } else {
                        msg = "应用从后台回到前台";
                    }
                    iCallBack.result(code, setMsgToData(msg));
                }
            }
        });
    }

    /**
     * 打开商城
     *
     * @param activity
     * @param url
     * @param iCallBack
     */
    public void openShopping(Activity activity, String url, final ICallBack iCallBack) {
        // Maps the three shop events to the codes SHOP_LOGIN, SHOP_COLOSE and SHOP_ERROR. The
        // login token is not forwarded.
        BnShoppingManager.getInstance().openShopping(activity, url, new OnOpenShopListener() {
            @Override
            public void onLogin(String token) {
                JSONObject json = new JSONObject();
                setMsgToData(json, "登录成功");
                iCallBack.result(Constant.SHOP_LOGIN, json);
            }

            @Override
            public void onClose() {
                JSONObject json = new JSONObject();
                setMsgToData(json, "关闭商城");
                iCallBack.result(Constant.SHOP_COLOSE, json);
            }

            @Override
            public void onError(String msg) {
                JSONObject json = new JSONObject();
                setMsgToData(json, msg);
                iCallBack.result(Constant.SHOP_ERROR, json);
            }
        });
    }

    /**
     * 添加金额
     *
     * @param activity
     * @param money
     * @param iCallBack
     */
    public void addMoney(Activity activity, String money, final ICallBack iCallBack) {
        // Passes the shop manager's code and message through unchanged.
        BnShoppingManager.getInstance().addMoney(activity, money, new OnAddMoneyCallBack() {
            @Override
            public void onResult(int code, String msg) {
                JSONObject json = new JSONObject();
                setMsgToData(json, msg);
                iCallBack.result(code, json);
            }
        });

    }

    public void exit(final Context context, final ICallBack iCallBack) {
        showLog("sdk exit");
        try {
            // Asks the user to confirm. Confirming runs the exit steps and replies with code 1 and
            // null data, while continuing just closes the dialog and never calls back.
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK)
                    .setTitle(UIManager.getText(BnR.string.bn_system_hint))
                    .setMessage(UIManager.getText(BnR.string.bn_sure_exit_game))
                    .setPositiveButton(UIManager.getText(BnR.string.bn_exit_game), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BnSmallController.this.exit();
                            iCallBack.result(1, null);
                        }

                    }).setNegativeButton(UIManager.getText(BnR.string.bn_continue_game), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            // If the dialog cannot be built or shown, the exit happens at once without asking,
            // with the same code-1 reply.
            showLog("exitgame error: " + e.getMessage());
            e.printStackTrace();
            BnSmallController.this.exit();
            iCallBack.result(1, null);
        }
    }

    @Override
    public void exit() {
        // Stops vibration and ends offline-time tracking before the superclass exit steps.
        showLog("exit");
        stopShake();
        StatisticsSdk.getInstance().leaveEnd();
        super.exit();
    }

    /*
        以下是activity生命周期的方法
     */
    public void onCreate(Activity activity) {
        // Lifecycle forwarding: the host Activity must call these methods from its own matching
        // callbacks.
        BnChannelAdapter.getInstance().onCreate(activity);
    }

    public void onStart(Activity activity) {
        // The channel adapter is notified before the ad statistics SDK, and the same order holds
        // in every forwarded event.
        BnChannelAdapter.getInstance().onStart(activity);
        BnStatisticsAdSDK.getInstance().onStart(activity);
    }

    public void onRestart(Activity activity) {
        BnChannelAdapter.getInstance().onRestart(activity);
    }

    /**
     * 权限申请返回后的处理
     */
    public void permissionResume(Activity activity) {
        // Lets PermissionManager check results when the user returns from a permission screen;
        // errors are swallowed so onResume carries on.
        try {
            PermissionManager.getInstance().onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity) {
        // Permission handling runs first, even before init has started.
        permissionResume(activity);
        if (smallState > 0) {
            // Only acts when onStop earlier flagged the app as in the background and the app is
            // now in the foreground; the flag is cleared first so each return is handled once.
            if (isBackground() &&
                    (SdkUtils.isAppOnForeground(activity) || SdkUtils.isAppOnForeground2(activity))) {
                setBackground(false);
                backAppFromHome();
                BnGameHelper.getInstance().backAppFromHome();
            }
            // For sdkType 0, the share SDK is told that control has come back.
            if (sdkType == 0) {
                backWxsendMessage();
            }
        }
        BnChannelAdapter.getInstance().onResume(activity);
        BnStatisticsAdSDK.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        BnChannelAdapter.getInstance().onPause(activity);
        BnStatisticsAdSDK.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        if (smallState > 0) {
            // Sets the background flag that onResume checks, and starts the to-home steps for the
            // controller and the game helper.
            if (!SdkUtils.isAppOnForeground(activity) || !SdkUtils.isAppOnForeground2(activity)) {
                setBackground(true);
                goAppToHome();
                BnGameHelper.getInstance().goAppToHome();
            }
            // Only when the share helper reports a hand-off to Wx does the share SDK get the
            // outgoing notice.
            if (sdkType == 0 && WxShareHelper.getInstance().getIsToWx()) {
                toWxsendMessage();
            }
        }
        BnChannelAdapter.getInstance().onStop(activity);
        BnStatisticsAdSDK.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        showLog("onDestroy");
        // Repeats the vibration and offline-tracking cleanup of exit, then runs the superclass
        // destroy steps before the adapters.
        stopShake();
        StatisticsSdk.getInstance().leaveEnd();
        super.onDestroy();
        BnChannelAdapter.getInstance().onDestroy(activity);
        BnStatisticsAdSDK.getInstance().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        BnChannelAdapter.getInstance().onNewIntent(activity, intent);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        BnChannelAdapter.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The share SDK sees the activity result before the channel adapter.
        BnShareSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        BnChannelAdapter.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        // PermissionManager handles the grant results before the channel adapter sees them.
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        BnChannelAdapter.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /*
        分享方法
     */
    public void toWxsendMessage() {
        // Called from onStop for sdkType 0 when the share helper reports a hand-off.
        BnShareSdk.getInstance().toWxsendMessage();
    }

    public void backWxsendMessage() {
        // Called from onResume for sdkType 0 once init has started.
        BnShareSdk.getInstance().backWxsendMessage();
    }
}
