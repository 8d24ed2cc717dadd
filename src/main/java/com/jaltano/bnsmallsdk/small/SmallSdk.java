package com.jaltano.bnsmallsdk.small;

import android.app.Activity;

import com.jaltano.bnsmallsdk.base.BaseSdk;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;

import java.util.HashMap;
import java.util.List;

/**
 * Main SDK interface. The nested interfaces group game data, ad, purchase and shop calls.
 */
public interface SmallSdk extends BaseSdk{

    void setOnSelectHomeListener(ICallBack callBack);

    void setOnOfflineListener(ICallBack callBack);

    interface GameDataSdk{
        void saveGameData(String json, ICallBack callBack);
        /**
         * Forces an upload using the game data key, amount and signature, matching BN_KEY_NAMD,
         * BN_KEY_AMOUNT and BN_KEY_VERIFY.
         */
        void forceUpGameData(String namd, String amount, String verify, ICallBack callBack);
        void getGameData(ICallBack callBack);
        /**
         * Reads game data from one server id for use with another.
         */
        void getSerivceGameData(String orginServerId, String targetServerId, ICallBack callBack);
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
         * The listener receives the result of repairing missed orders.
         */
        void setOnRepairListener(OnRepairOrderListener repairListener);
        void sendProduct(Activity activity, String JsonData);
    }

    interface ShopSdk{
        void openShopping(Activity activity, String params, ICallBack callBack);
        void addMoney(Activity activity, String params, ICallBack callBack);
    }

    void sdkNetworkState(Activity activity, ICallBack callBack);
    void sdkGetServiceTime(ICallBack callBack);
    void uploadGame(HashMap<String, Object> extMap);

    /** 分享 */
    void share(Activity activity, String params, ICallBack callBack);

    void openOutsideApp(Activity activity, String params);

    /**
     * time is an int duration. Strength values are defined by the VIBRATE_ constants in Constant.
     */
    void shake(int time, String params);
}
