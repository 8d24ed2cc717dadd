/*
 * Gives the game one process-wide entry point for ads, purchases, the shop, saved game data and
 * Activity lifecycle calls, and hands each call to a single BnQdAdapterSdk. Every interface method
 * follows the same three steps: it writes a verbose log line, creates the adapter if it does not
 * exist yet, then passes its arguments through unchanged. The adapter is the only state the class
 * keeps, and all calls share it. No call order is enforced here, so any need for init to come
 * first is up to the adapter. applicationCreate is the one method that skips the adapter and goes
 * straight to BnSdkManager.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.small.BnSdkManager;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.SmallSdk;

import java.util.HashMap;
import java.util.List;

public class BnQdSDK implements SmallSdk, SmallSdk.AdSdk, SmallSdk.BuySdk, SmallSdk.ShopSdk, SmallSdk.GameDataSdk, BaseSdk.Lifecycle {

    /**
     * Created lazily by check and then reused for the life of the singleton, so every forwarding
     * method reaches the same adapter object.
     */
    private BnQdAdapterSdk bnQdAdapterSdk;

    /**
     * volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object, as double-checked locking requires.
     */
    private static volatile BnQdSDK bnQdSDK;

    /**
     * Double-checked locking: the unlocked null test keeps the common path free of
     * synchronization. The second test inside the lock stops two threads that both saw null from
     * each creating an instance.
     */
    public static BnQdSDK getInstance() {
        if (null == bnQdSDK) {
            synchronized (BnQdSDK.class) {
                if (null == bnQdSDK) {
                    bnQdSDK = new BnQdSDK();
                }
            }
        }
        return bnQdSDK;
    }

    /**
     * Runs at the start of every forwarding method, so none of them needs init to have run first
     * to get a non-null adapter.
     */
    private void check() {
        if (null == bnQdAdapterSdk) {
            bnQdAdapterSdk = new BnQdAdapterSdk();
        }
    }

    /**
     * All forwarding methods log through here at verbose level with the BN_DEBUG tag; only
     * applicationCreate logs under BN_SMALL.
     */
    private void showLog(String msg) {
        Log.v("BN_DEBUG", msg);
    }

    /**
     * Application-level start-up, called from BnQd_Application.onCreate with the Application as
     * context. It never creates or touches the adapter, so it can run before any Activity exists.
     */
    public void applicationCreate(Context context) {
        Log.v("BN_SMALL", "[BnQd_Application] small application onCreate");
        BnSdkManager.AppCreate(context);

    }

    /**
     * The activity, the init parameter map and the callback reach the adapter untouched; any
     * result comes back only through the callback.
     */
    @Override
    public void init(Activity activity, HashMap<String, Object> initParams, ICallBack callBack) {
        showLog("[BnQdSDK] init");
        check();
        bnQdAdapterSdk.init(activity, initParams, callBack);
    }

    /**
     * newPermission is forwarded as given; the system's answer reaches the adapter separately,
     * through onRequestPermissionsResult below.
     */
    @Override
    public void onRequestRunPermission(Activity activity, List<String> newPermission, ICallBack callBack) {
        showLog("[BnQdSDK] onRequestRunPermission");
        check();
        bnQdAdapterSdk.onRequestRunPermission(activity, newPermission, callBack);
    }

    /**
     * Loading and showing an ad are separate forwards with their own parameter maps and callbacks;
     * any order needed between them is left to the adapter.
     */
    @Override
    public void loadingAd(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        showLog("[BnQdSDK] loadingAd");
        check();
        bnQdAdapterSdk.loadingAd(activity, params, callBack);
    }

    @Override
    public void showAd(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        showLog("[BnQdSDK] showAd");
        check();
        bnQdAdapterSdk.showAd(activity, params, callBack);
    }

    @Override
    public void share(Activity activity, String extra, ICallBack callBack) {
        showLog("[BnQdSDK] share");
        check();
        bnQdAdapterSdk.share(activity, extra, callBack);
    }

    /**
     * Takes no callback, so the caller gets no result back from this call.
     */
    @Override
    public void shake(int duration, String mode) {
        showLog("[BnQdSDK] shake");
        check();
        bnQdAdapterSdk.shake(duration, mode);
    }

    @Override
    public void uploadGame(HashMap<String, Object> params) {
        showLog("[BnQdSDK] uploadGame");
        check();
        bnQdAdapterSdk.uploadGame(params);
    }

    @Override
    public void saveGameData(String gameData, ICallBack callBack) {
        showLog("[BnQdSDK] saveGameData");
        check();
        bnQdAdapterSdk.saveGameData(gameData, callBack);
    }

    @Override
    public void getGameData(ICallBack callBack) {
        showLog("[BnQdSDK] getGameData");
        check();
        bnQdAdapterSdk.getGameData(callBack);
    }

    /**
     * Unlike saveGameData and getGameData above, this method and the next one pass eAppId and uid
     * to the adapter explicitly.
     */
    @Override
    public void forceUpGameData(String eAppId, String uid, String data, ICallBack callBack) {
        showLog("[BnQdSDK] forceUpGameData");
        check();
        bnQdAdapterSdk.forceUpGameData(eAppId, uid, data, callBack);
    }

    @Override
    public void getSerivceGameData(String eAppId, String uid, ICallBack callBack) {
        showLog("[BnQdSDK] getSerivceGameData");
        check();
        bnQdAdapterSdk.getSerivceGameData(eAppId, uid, callBack);
    }

    @Override
    public void sdkNetworkState(Activity activity, ICallBack callBack) {
        showLog("[BnQdSDK] sdkNetworkState");
        check();
        bnQdAdapterSdk.sdkNetworkState(activity, callBack);
    }

    @Override
    public void sdkGetServiceTime(ICallBack callBack) {
        showLog("[BnQdSDK] sdkGetServiceTime");
        check();
        bnQdAdapterSdk.sdkGetServiceTime(callBack);
    }

    /**
     * The setters store nothing in this class; the callback goes to the adapter, which decides
     * when it fires.
     */
    @Override
    public void setOnOfflineListener(ICallBack callBack) {
        showLog("[BnQdSDK] setOnOfflineListener");
        check();
        bnQdAdapterSdk.setOnOfflineListener(callBack);
    }

    @Override
    public void openOutsideApp(Activity activity, String url) {
        showLog("[BnQdSDK] openOutsideApp");
        check();
        bnQdAdapterSdk.openOutsideApp(activity, url);
    }

    @Override
    public void setOnSelectHomeListener(ICallBack callBack) {
        showLog("[BnQdSDK] setOnSelectHomeListener");
        check();
        bnQdAdapterSdk.setOnSelectHomeListener(callBack);
    }

    /**
     * Same forwarding pattern as the interface methods, taking an Activity, a parameter map and a
     * callback.
     */
    public void easyDownload(Activity activity, HashMap<String, Object> params, ICallBack callBack) {
        showLog("[BnQdSDK] easyDownload");
        check();
        bnQdAdapterSdk.easyDownload(activity, params, callBack);
    }


    /**
     * Product results come back through ProductCallBack rather than the ICallBack used by the
     * other methods.
     */
    @Override
    public void getProductList(Activity activity, ProductCallBack productCallBack) {
        showLog("[BnQdSDK] getProductList");
        check();
        bnQdAdapterSdk.getProductList(activity, productCallBack);
    }

    /**
     * orderInfo is passed through as is; the purchase outcome arrives through callBack.
     */
    @Override
    public void buy(Activity activity, PayOrderInfo orderInfo, ICallBack callBack) {
        showLog("[BnQdSDK] buy");
        check();
        bnQdAdapterSdk.buy(activity, orderInfo, callBack);
    }

    /**
     * The bnOid is forwarded with no callback, so this call tells the caller nothing about the
     * outcome.
     */
    @Override
    public void sendProduct(Activity activity, String bnOid) {
        showLog("[BnQdSDK] sendProduct");
        check();
        bnQdAdapterSdk.sendProduct(activity, bnOid);
    }

    /**
     * The listener goes to the adapter, and when it is invoked is decided there.
     */
    @Override
    public void setOnRepairListener(OnRepairOrderListener repairListener) {
        showLog("[BnQdSDK] setOnRepairListener");
        check();
        bnQdAdapterSdk.setOnRepairListener(repairListener);
    }

    @Override
    public void getSubProductInfo(List<String> productList, ICallBack callBack) {
        showLog("[BnQdSDK] getSubProductInfo");
        check();
        bnQdAdapterSdk.getSubProductInfo(productList, callBack);
    }

    @Override
    public void openShopping(Activity activity, String url, ICallBack callBack) {
        showLog("[BnQdSDK] openShopping");
        check();
        bnQdAdapterSdk.openShopping(activity, url, callBack);
    }

    @Override
    public void addMoney(Activity activity, String money, ICallBack callBack) {
        showLog("[BnQdSDK] addMoney");
        check();
        bnQdAdapterSdk.addMoney(activity, money, callBack);
    }

    /**
     * Forwarded like the rest; any confirmation of exit comes through callBack.
     */
    @Override
    public void exit(Activity activity, ICallBack callBack) {
        showLog("[BnQdSDK] exit");
        check();
        bnQdAdapterSdk.exit(activity, callBack);
    }

    /**
     * The methods from here on mirror the Activity callbacks of the same names and forward the
     * Activity with each one. check runs here too, so a lifecycle call that arrives before init
     * still gets an adapter.
     */
    @Override
    public void onCreate(Activity activity) {
        showLog("[BnQdSDK] onCreate");
        check();
        bnQdAdapterSdk.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        showLog("[BnQdSDK] onStart");
        check();
        bnQdAdapterSdk.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        showLog("[BnQdSDK] onRestart");
        check();
        bnQdAdapterSdk.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        showLog("[BnQdSDK] onResume");
        check();
        bnQdAdapterSdk.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        showLog("[BnQdSDK] onPause");
        check();
        bnQdAdapterSdk.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        showLog("[BnQdSDK] onStop");
        check();
        bnQdAdapterSdk.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        showLog("[BnQdSDK] onDestroy");
        check();
        bnQdAdapterSdk.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        showLog("[BnQdSDK] onNewIntent");
        check();
        bnQdAdapterSdk.onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        showLog("[BnQdSDK] onWindowFocusChanged");
        check();
        bnQdAdapterSdk.onWindowFocusChanged(activity, hasFocus);
    }

    /**
     * requestCode, resultCode and data go to the adapter unchanged.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        showLog("[BnQdSDK] onActivityResult");
        check();
        bnQdAdapterSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * The permissions and grantResults arrays are forwarded unchanged, in the order the caller
     * supplies them.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        showLog("[BnQdSDK] onRequestPermissionsResult");
        check();
        bnQdAdapterSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


}
