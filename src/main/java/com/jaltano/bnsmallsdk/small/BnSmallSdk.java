/*
 * Singleton front door that forwards game calls for setup, ads, sharing, saved data, payment and
 * activity lifecycle to one BnSmallController. init should run first: it stores the context and
 * game params in BnSmallManager, and it refreshes allSdkSwitch from SdkUtils. Most later calls
 * read that flag and, when it is false, answer through ICallBack.result with code 0 and a message
 * wrapped by setMsgToData. Many forwarders call sdkInit with the application context before
 * delegating. getProductList skips the controller: it asks BnPayModel directly and turns the
 * default currency's products into a JSON array.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.entity.ProductInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.utils.CpDownloadHelper;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK对外入口，各接口转发给BnSmallController处理
 */

public class BnSmallSdk {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built object.
     */
    private static volatile BnSmallSdk bnSmallSdk = null;
    //总开关，关闭时大部分接口直接返回失败
    private boolean allSdkSwitch = true;
    /**
     * Assigned in the constructor and not reassigned anywhere in this class.
     */
    private BnSmallController mBnSmallController;

    /**
     * Runs once, inside getInstance's lock, so the controller exists and initSdkType has run
     * before any caller gets the instance.
     */
    private BnSmallSdk() {
        if (mBnSmallController == null) {
            mBnSmallController = new BnSmallController();
        }
        mBnSmallController.initSdkType();
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each building one.
     */
    public static BnSmallSdk getInstance() {
        if (bnSmallSdk == null) {
            synchronized (BnSmallSdk.class) {
                if (bnSmallSdk == null) {
                    bnSmallSdk = new BnSmallSdk();
                }
            }
        }
        return bnSmallSdk;
    }

    /**
     * 初始化SDK
     */
    public void init(Activity activity, HashMap<String, Object> map, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk init");
        // The context is stored before the callback check, so even a call with a null cb still
        // records the activity.
        BnSmallManager.getInstance().setContext(activity);
        // With no callback, init stops here: no sdkInit, no game params, no switch refresh and no
        // appId check.
        if (cb == null) return;
        if (mBnSmallController != null) {
            mBnSmallController.sdkInit(activity);
        } else {
            // The controller is unavailable here, so the failure message is built by hand instead
            // of through setMsgToData.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msg", "初始化失败，未知错误");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cb.result(0, jsonObject);
            return;
        }
        // Params are stored before the appId check below, which reads the id back from
        // BnSmallManager.
        BnSmallManager.getInstance().setGameParams(map);
        //总开关关闭时提示
        allSdkSwitch = SdkUtils.getAllSwitch();
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        //校验参数
        String appId = BnSmallManager.getInstance().getAppId();
        if (TextUtils.isEmpty(appId)) {
            SmallLog.show("BnSmallSdk", "init error, appId is null");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_appid_null)));
            return;
        }
        // Only reached once the switch is on and appId is non-empty; initData reports the final
        // result through cb.
        mBnSmallController.initData(cb);
    }

    /**
     * 请求运行时权限
     */
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk onRequestRunPermission");
        // If the controller is missing, this returns without calling cb, so the caller gets no
        // result.
        if (mBnSmallController != null) mBnSmallController.sdkInit(activity);
        else return;
        mBnSmallController.onRequestRunPermission(activity, permissions, cb);
    }

    /**
     * 加载广告
     */
    public void loadingAd(String adpos_id, HashMap<String, Object> map, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk loading Ad");
        // The switch is checked before the ad position, so with the switch off the caller always
        // gets the prohibit message, even for an empty adpos_id.
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "show AD error, do not open switch");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (TextUtils.isEmpty(adpos_id)) {
            SmallLog.show("BnSmallSdk", "loading AD error, adpos_id is null");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_adid_cannot_null)));
            return;
        }
        // Unlike showAd, this path has an explicit else branch that logs.
        if (mBnSmallController != null) {
            mBnSmallController.loadingAd(adpos_id, map, cb);
        } else {
            SmallLog.show("BnSmallSdk", "controller is null");
            cb.result(0, mBnSmallController.setMsgToData("未知错误，请稍后重试"));
        }
    }

    /**
     * 展示广告
     */
    public void showAd(String adpos_id, HashMap<String, Object> map, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk show Ad");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "show AD error, do not open switch");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (TextUtils.isEmpty(adpos_id)) {
            SmallLog.show("BnSmallSdk", "show AD error, adpos_id is null");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_adid_cannot_null)));
            return;
        }

        // There is no else branch here, so cb is not called when the controller is absent.
        if (mBnSmallController != null) {
            mBnSmallController.showAd(adpos_id, map, cb);
        }
    }

    /**
     * 分享
     */
    public synchronized void share(String extra, ICallBack cb) {
        // This is the only synchronized entry point. Concurrent share calls on the singleton run
        // one at a time, while the other methods are not locked.
        SmallLog.show("BnSmallSdk", "sdk share");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.share(extra, cb);
        }
    }

    /**
     * 退出SDK
     */
    public void exit(Activity activity, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk exit");
        if (mBnSmallController != null) {
            mBnSmallController.exit(activity, cb);
        }
    }

    /**
     * 震动
     */
    public void shake(int duration, String vibratorType) {
        SmallLog.show("BnSmallSdk", "sdk shake");
        // There is no callback here, so a closed switch silently drops the vibration request.
        if (!allSdkSwitch) return;
        if (mBnSmallController != null) {
            // sdkInit gets the application context from BnSmallManager rather than an activity,
            // because this method takes no activity.
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.shake(duration, vibratorType);
        }
    }

    /**
     * 手机网络状态
     */
    public void sdkNetworkState(Activity activity, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk get network state");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkNetworkState(activity, cb);
        }
    }

    /**
     * 获取服务器时间
     */
    public void sdkGetServiceTime(ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk get service time");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.getServiceTime(cb);
        }
    }


    /**
     * 设置游戏下线监听
     */
    public void setOnOfflineListener(ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk get setOnOfflineListener time");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            // The switch guards this listener, but setOnSelectHomeListener below does not check
            // it.
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.setOnOfflineListener(callBack);
        }
    }

    /**
     * 设置返回首页监听
     */
    public void setOnSelectHomeListener(ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk setOnSelectHomeListener");
        if (mBnSmallController != null) {
            // The home listener is registered whatever the value of allSdkSwitch.
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.setOnSelectHomeListener(callBack);
        }
    }


    /**
     * @param map 上传的游戏角色信息
     */
    public void uploadGame(HashMap<String, Object> map) {
        SmallLog.show("BnSmallSdk", "sdk uploadGame");
        // Only the logging is guarded. A null map is still passed on to the controller.
        if (map != null) {
            SmallLog.show("BnSmallSdk", "sdk uploadGame " + map.toString());
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.uploadGame(map);
        }
    }

    /**
     * 交给系统中对应的应用打开外部url，失败时只打印异常
     */
    public void openOutsideApp(Activity activity, String url) {
        // Any failure, such as a null url or activity or no app able to handle ACTION_VIEW, is
        // caught and only printed, and the caller is not told.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载
     */
    public void easyDownload(Activity activity, HashMap<String, Object> map, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk easyDownload");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            // The controller is used only for sdkInit. The download itself goes through
            // CpDownloadHelper with the caller's callback.
            CpDownloadHelper.getInstance().easyDownload(activity, map, callBack);
        }
    }

    /**
     * 保存游戏数据
     */
    public void saveGameData(String gameData, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk saveGameData");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.saveGameData(gameData, cb);
        }
    }


    /**
     * 获取游戏数据
     */
    public void getGameData(ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk getGameData");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.getGameData(cb);
        }
    }

    /**
     * 强制更新游戏数据
     */
    public void forceUpGameData(String eAppId, String uid,String gameData, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk forceUpGameData");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.forceUpGameData(eAppId,uid,gameData, cb);
        }
    }

    /**
     * 获取服务端保存的游戏数据
     */
    public void getSerivceGameData(String eAppId, String uid, ICallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk getSerivceGameData");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.sdkInit(BnSmallManager.getInstance().getApplicationContext());
            mBnSmallController.getSerivceGameData(eAppId, uid, cb);
        }
    }

    /**
     * 获取商品列表：请求服务端货币/商品配置，保存到ProductInfo，按默认货币回调
     */
    public void getProductList(Activity activity, final ProductCallBack cb) {
        SmallLog.show("BnSmallSdk", "sdk getProductList start");
        // ProductCallBack is needed for every reply, so a null callback ends the call without a
        // request.
        if (cb == null) {
            return;
        }
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            cb.onFail(0, UIManager.getText(BnR.string.bn_tips_prohibit_all));
            return;
        }
        // A new BnPayModel is created for each call, and the reply arrives through
        // OnProductCallBack.
        new BnPayModel().getProductList(new BnPayModel.OnProductCallBack() {
            @Override
            public void result(int code, String msg, ProductInfo productInfo) {
                // Any non-1 code, or code 1 without a default currency, is treated as a failure.
                // For example, code 1 with a null getmDefault() yields onFail(0, the
                // no-default-currency text), while code 3 yields onFail(3, msg) unchanged.
                if (code != 1 || productInfo == null || productInfo.getmDefault() == null) {
                    SmallLog.show("BnSmallSdk", "get product list error " + code + " " + msg);
                    cb.onFail(code == 1 ? 0 : code, code == 1 ? "获取商品列表失败：没有默认货币" : msg);
                    return;
                }
                // The full ProductInfo is kept in the shared instance before the callback, so
                // later code that reads ProductInfo.getInstance() sees this list.
                ProductInfo.getInstance().setProductInfo(productInfo);
                ProductInfo.Default info = productInfo.getmDefault();
                JSONArray list = new JSONArray();
                // If put throws, the loop stops but onSuccess still runs with the items already
                // added.
                try {
                    if (info.getList() != null) {
                        // Each item becomes {"cp_pid", "ga_pid", "price"}. For example, two items
                        // yield a two-element JSONArray in server order.
                        for (ProductInfo.list item : info.getList()) {
                            JSONObject product = new JSONObject();
                            product.put("cp_pid", item.getCp_pid());
                            product.put("ga_pid", item.getGa_pid());
                            product.put("price", item.getPrice());
                            list.put(product);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Currency and symbol come from the same default entry as the list.
                cb.onSuccess(info.getCurrency(), info.getSymbol(), list);
            }
        });
    }

    /**
     * 支付
     */
    public void buy(Activity activity, PayOrderInfo payOrderInfo, ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk buy start");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            callBack.result(0, mBnSmallController.setMsgToData(UIManager.getText(BnR.string.bn_tips_prohibit_all)));
            return;
        }

        if (mBnSmallController != null) {
            mBnSmallController.buy(activity, payOrderInfo, callBack);
        }
    }

    public void sendProduct(Activity activity, String bnOid) {
        SmallLog.show("BnSmallSdk", "sdk sendProduct start");
        // No callback is taken here, so with the switch off the order is only logged and not
        // forwarded.
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            return;
        }

        if (mBnSmallController != null) {
            mBnSmallController.sendProduct(activity, bnOid);
        }
    }

    public void setOnRepairListener(OnRepairOrderListener onRepairOrderListener) {
        SmallLog.show("BnSmallSdk", "sdk sendProduct start");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            return;
        }

        if (mBnSmallController != null) {
            // Registration is skipped while the switch is off, so no listener is set on the
            // controller.
            mBnSmallController.setOnRepairListener(onRepairOrderListener);
        }
    }

    /**
     * 获取订阅商品信息，目前只打印日志
     */
    public void getSubProductInfo(List<String> skuIds, ICallBack cb) {
        // cb is never invoked here, so callers waiting on it get no reply.
        SmallLog.show("BnSmallSdk", "sdk getSubProductInfo start");
    }

    public void openShopping(Activity activity, String url, final ICallBack callback) {
        SmallLog.show("BnSmallSdk", "sdk openShopping start");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            // Unlike the other guarded methods, this reports the closed switch with null data
            // instead of a message object.
            callback.result(0, null);
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.openShopping(activity, url, callback);
        }
    }

    public void addMoney(Activity activity, String money, final ICallBack callback) {
        SmallLog.show("BnSmallSdk", "sdk addMoney start");
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "close all function");
            // Same as openShopping: code 0 with null data when the switch is off.
            callback.result(0, null);
            return;
        }
        if (mBnSmallController != null) {
            mBnSmallController.addMoney(activity, money, callback);
        }
    }

    /**
     * 以下生命周期均转发给控制器
     */
    public void onCreate(Activity activity) {
        SmallLog.show("BnSmallSdk", "onCreate");
        // Lifecycle forwarders ignore allSdkSwitch and only check that the controller exists.
        if (mBnSmallController != null) {
            mBnSmallController.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        SmallLog.show("BnSmallSdk", "onStart");
        if (mBnSmallController != null) {
            mBnSmallController.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        SmallLog.show("BnSmallSdk", "onRestart");
        if (mBnSmallController != null) {
            mBnSmallController.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        SmallLog.show("BnSmallSdk", "onResume");
        if (mBnSmallController != null) {
            mBnSmallController.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        SmallLog.show("BnSmallSdk", "onPause");
        if (mBnSmallController != null) {
            mBnSmallController.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        SmallLog.show("BnSmallSdk", "onStop");
        if (mBnSmallController != null) {
            mBnSmallController.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        SmallLog.show("BnSmallSdk", "onDestroy");
        if (mBnSmallController != null) {
            mBnSmallController.onDestroy(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        SmallLog.show("BnSmallSdk", "onNewIntent");
        if (mBnSmallController != null) {
            mBnSmallController.onNewIntent(activity, intent);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        SmallLog.show("BnSmallSdk", "onWindowFocusChanged");
        if (mBnSmallController != null) {
            mBnSmallController.onWindowFocusChanged(activity, hasFocus);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SmallLog.show("BnSmallSdk", "onActivityResult");
        if (mBnSmallController != null) {
            // requestCode, resultCode and data are passed on as received.
            mBnSmallController.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SmallLog.show("BnSmallSdk", "onRequestPermissionsResult");
        if (mBnSmallController != null) {
            // The permission and grant arrays reach the controller as received.
            mBnSmallController.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

}
