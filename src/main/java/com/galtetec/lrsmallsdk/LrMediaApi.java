/*
 * Media (conversion) reporting contract a channel drives. init comes first, setUserUniqueId once
 * the uid is known, then purchase, event and lifecycle reports.
 */
package com.galtetec.lrsmallsdk;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * 媒体(转化)上报接口, 由渠道在 init / 支付 / 事件 / 生命周期中调用.
 */
public interface LrMediaApi {
    void init(Context context);

    void setUserUniqueId(Activity activity, String userId);

    void onRegister(Activity activity);

    /**
     * In BnLogicChannel, price arrives in whole yuan, truncated from fen.
     */
    void onPurchase(Activity activity, String goodsName, String goodsId, int count, String payMethod, int price);

    void onAdReward(Activity activity);

    void onLogEvent(Activity activity, String key, JSONObject params);

    void onResume(Activity activity);

    void onPause(Activity activity);
}
