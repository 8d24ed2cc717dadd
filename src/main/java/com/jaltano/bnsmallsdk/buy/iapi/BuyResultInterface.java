/*
 * Callbacks through which a purchase reports CP data and then success, a failure reason or
 * cancellation.
 */
package com.jaltano.bnsmallsdk.buy.iapi;

public interface BuyResultInterface {

    void sendCpData(String actionKey, String data);

    void onBuySuccess();

    void onBuyFail(String reson);

    void onBuyCancel();
}
