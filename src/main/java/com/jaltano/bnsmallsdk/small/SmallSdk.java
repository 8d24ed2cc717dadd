/*
 * Declares the SDK's public operations: listeners for home and offline events, network-state and
 * server-time queries, game upload, sharing, opening outside apps and shaking, with nested
 * interfaces for game data, ads, purchases and the shop. Every method returns void, so results
 * come back through the ICallBack, ProductCallBack or OnRepairOrderListener argument.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;

import java.util.HashMap;
import java.util.List;

public interface SmallSdk extends BaseSdk{

    void setOnSelectHomeListener(ICallBack callBack);

    void setOnOfflineListener(ICallBack callBack);

    /**
     * Nested interfaces are implicitly static, so implementing SmallSdk does not require
     * implementing GameDataSdk, AdSdk, BuySdk or ShopSdk.
     */
    interface GameDataSdk{
        void saveGameData(String json, ICallBack callBack);
        /**
         * Saves the game data and forces its upload for the given eAppId and uid.
         */
        void forceUpGameData(String eAppId, String uid, String data, ICallBack callBack);
        void getGameData(ICallBack callBack);
        /**
         * Reads the game data the server holds for the given eAppId and uid.
         */
        void getSerivceGameData(String eAppId, String uid, ICallBack callBack);
    }

    interface AdSdk{
        void loadingAd(Activity activity, HashMap<String, Object> extMap, ICallBack callBack);
        void showAd(Activity activity, HashMap<String, Object> extMap, ICallBack callBack);

    }

    interface BuySdk {
        void getSubProductInfo(List<String> skuId, ICallBack callBack);
        void buy(Activity activity, PayOrderInfo params, ICallBack callBack);
        void getProductList(Activity activity, ProductCallBack callBack);
        /**
         * The listener gets a result code, a message and the list of order entries being repaired.
         */
        void setOnRepairListener(OnRepairOrderListener repairListener);
        void sendProduct(Activity activity, String bnOid);
    }

    interface ShopSdk{
        void openShopping(Activity activity, String params, ICallBack callBack);
        void addMoney(Activity activity, String params, ICallBack callBack);
    }

    void sdkNetworkState(Activity activity, ICallBack callBack);
    void sdkGetServiceTime(ICallBack callBack);
    void uploadGame(HashMap<String, Object> extMap);

    /** 分享 */
    void share(Activity activity, String extra, ICallBack callBack);

    void openOutsideApp(Activity activity, String params);

    void shake(int time, String strength);
}
