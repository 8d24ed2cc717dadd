/*
 * Bridges a WebView page to native code: an instance registered under the name "android" lets page
 * script call sendCpData. sendCpData forwards the string to the BuyApiInterface set through
 * setQuitInterface.
 */
package com.jaltano.bnsmallsdk.buy.iapi;

import android.webkit.JavascriptInterface;

/**
 * 购买接口通道
 */
public class BuyInterface {

    public static final String INTERFACE_NAME = "android";

    private BuyApiInterface buyApiInterface;

    /**
     * The annotation exposes this method to page JavaScript, which invokes it on a WebView
     * background thread rather than the UI thread.
     */
    @JavascriptInterface
    public void sendCpData(String data) {
        buyApiInterface.sendCpData(data);
    }

    public void setQuitInterface(BuyApiInterface buyApiInterface) {
        this.buyApiInterface = buyApiInterface;
    }

    public interface BuyApiInterface {
        void sendCpData(String data);
    }
}
