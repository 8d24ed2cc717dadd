/*
 * Implements the small-SDK interfaces for ads, buying, shopping, game data and the Activity
 * lifecycle by delegating each call to the BnSmallSdk singleton, keeping no state of its own.
 * Before ad loading, ad showing, sharing and buying, it stores the calling Activity in a matching
 * BnSmallManager slot, so later code can reach the right Activity for that purpose. Ad calls read
 * the placement id from the params map key adpos_id and pass it alongside the whole map. Only
 * onCreate can be skipped, when ActivityUtils.preventOpenActivity returns true; every other call
 * is forwarded.
 */
package com.jaltano.bnsmallsdk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.basecompose.utils.ActivityUtils;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.BnSmallSdk;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.SmallSdk;

import java.util.HashMap;
import java.util.List;

public class BnQdAdapterSdk implements SmallSdk, SmallSdk.AdSdk, SmallSdk.BuySdk, SmallSdk.ShopSdk, SmallSdk.GameDataSdk,
        BaseSdk.Lifecycle {

    /**init*/
    @Override
    public void init(Activity context, HashMap<String, Object> params, ICallBack iCallBack) {
        // Params and callback pass through unchanged, so all initialization state lives in
        // BnSmallSdk.
        BnSmallSdk.getInstance().init(context, params, iCallBack);
    }

    /**运行时权限申请*/
    @Override
    public void onRequestRunPermission(Activity context, List<String> permissions, ICallBack iCallBack) {
        // Permission requests go straight to BnSmallSdk; the system's answer reaches it later
        // through onRequestPermissionsResult when the host forwards that.
        BnSmallSdk.getInstance().onRequestRunPermission(context, permissions, iCallBack);
    }

    @Override
    public void loadingAd(Activity context, HashMap<String, Object> params, ICallBack iCallBack) {
        // This context is separate from the one used by showAd (setShowAdContext); loading and
        // showing can use different activities.
        BnSmallManager.getInstance().setLoadAdContext(context);
        // The context is stored before delegating, so it is already set when BnSmallSdk starts
        // loading; the whole params map still goes along with the extracted id.
        String adPosId = getAdposidFromMap(params);
        BnSmallSdk.getInstance().loadingAd(adPosId, params, iCallBack);
    }

    @Override
    public void showAd(Activity context, HashMap<String, Object> params, ICallBack iCallBack) {
        // Each call overwrites the show-ad slot, so the most recent caller's Activity is the one
        // held.
        BnSmallManager.getInstance().setShowAdContext(context);
        String adPosId = getAdposidFromMap(params);
        BnSmallSdk.getInstance().showAd(adPosId, params, iCallBack);
    }

    /**
     * The only place the adpos_id key is read, shared by loadingAd and showAd so both use the same
     * key.
     */
    private String getAdposidFromMap(HashMap<String, Object> params) {
        return HashUtils.getHashStrValue(params, "adpos_id");
    }

    /**share*/
    @Override
    public void share(Activity context, String extra, ICallBack iCallBack) {
        // Share uses its own context slot, separate from the ad and pay slots, and only the extra
        // string reaches BnSmallSdk.
        BnSmallManager.getInstance().setShareContext(context);
        BnSmallSdk.getInstance().share(extra, iCallBack);
    }

    /**shake*/
    @Override
    public void shake(int time, String strength) {
        BnSmallSdk.getInstance().shake(time, strength);
    }

    @Override
    public void uploadGame(HashMap<String, Object> uploadParams) {
        BnSmallSdk.getInstance().uploadGame(uploadParams);
    }

    @Override
    public void saveGameData(String data, ICallBack iCallBack) {
        BnSmallSdk.getInstance().saveGameData(data, iCallBack);
    }

    @Override
    public void getGameData(ICallBack iCallBack) {
        BnSmallSdk.getInstance().getGameData(iCallBack);
    }

    /**
     * Unlike saveGameData, the app id and uid are given explicitly by the caller and passed
     * through.
     */
    @Override
    public void forceUpGameData(String eAppId, String uid, String data, ICallBack iCallBack) {
        BnSmallSdk.getInstance().forceUpGameData(eAppId, uid, data, iCallBack);
    }

    @Override
    public void getSerivceGameData(String eAppId, String uid, ICallBack iCallBack) {
        BnSmallSdk.getInstance().getSerivceGameData(eAppId, uid, iCallBack);
    }

    @Override
    public void sdkNetworkState(Activity activity, ICallBack iCallBack) {
        BnSmallSdk.getInstance().sdkNetworkState(activity, iCallBack);
    }

    @Override
    public void sdkGetServiceTime(ICallBack iCallBack){
        BnSmallSdk.getInstance().sdkGetServiceTime(iCallBack);
    }

    @Override
    public void setOnOfflineListener(ICallBack iCallBack){
        // Registers the callback with BnSmallSdk; the adapter keeps no reference to it.
        BnSmallSdk.getInstance().setOnOfflineListener(iCallBack);
    }

    @Override
    public void openOutsideApp(Activity activity, String url) {
        BnSmallSdk.getInstance().openOutsideApp(activity, url);
    }

    @Override
    public void setOnSelectHomeListener(ICallBack iCallBack) {
        BnSmallSdk.getInstance().setOnSelectHomeListener(iCallBack);
    }

    /**
     * No context is stored in BnSmallManager here; the Activity is handed straight to BnSmallSdk.
     */
    public void easyDownload(Activity context, HashMap<String, Object> params, ICallBack iCallBack) {
        BnSmallSdk.getInstance().easyDownload(context, params, iCallBack);
    }

    /**pay*/
    @Override
    public void getProductList(Activity activity, ProductCallBack productCallBack) {
        BnSmallSdk.getInstance().getProductList(activity, productCallBack);
    }

    @Override
    public void buy(Activity activity, PayOrderInfo orderInfo, ICallBack iCallBack) {
        // The Activity is both stored as the pay context and passed directly, so BnSmallSdk can
        // reach it either way.
        BnSmallManager.getInstance().setPayContext(activity);
        BnSmallSdk.getInstance().buy(activity, orderInfo, iCallBack);
    }

    @Override
    public void sendProduct(Activity activity, String bnOid) {
        // bnOid is forwarded as given, with no check here.
        BnSmallSdk.getInstance().sendProduct(activity, bnOid);
    }

    @Override
    public void setOnRepairListener(OnRepairOrderListener onRepairListener) {
        BnSmallSdk.getInstance().setOnRepairListener(onRepairListener);
    }

    @Override
    public void getSubProductInfo(List<String> cpProductId, ICallBack iCallBack) {
        BnSmallSdk.getInstance().getSubProductInfo(cpProductId, iCallBack);
    }

    @Override
    public void openShopping(Activity activity, String url, ICallBack iCallBack) {
        BnSmallSdk.getInstance().openShopping(activity, url, iCallBack);
    }

    @Override
    public void addMoney(Activity activity, String money, ICallBack iCallBack) {
        BnSmallSdk.getInstance().addMoney(activity, money, iCallBack);
    }

    /**exit*/
    @Override
    public void exit(Activity context, ICallBack iCallBack) {
        BnSmallSdk.getInstance().exit(context, iCallBack);
    }

    @Override
    public void onCreate(Activity activity) {
        // When preventOpenActivity returns true, BnSmallSdk never sees onCreate for this Activity,
        // yet the later lifecycle calls below still reach it, so it must cope with onStart and the
        // rest arriving without a matching onCreate.
        if (ActivityUtils.preventOpenActivity(activity)){
            return;
        }
        BnSmallSdk.getInstance().onCreate(activity);
    }

    /**
     * Each remaining lifecycle call is forwarded unconditionally, with no preventOpenActivity
     * check.
     */
    @Override
    public void onStart(Activity activity) {
        BnSmallSdk.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        BnSmallSdk.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        BnSmallSdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        BnSmallSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        BnSmallSdk.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        BnSmallSdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        BnSmallSdk.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        BnSmallSdk.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BnSmallSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        BnSmallSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
