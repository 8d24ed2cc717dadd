package com.jaltano.bnsmallsdk.buy.iapi;

import android.webkit.JavascriptInterface;

/**
 * 购买接口通道
 */
public class BuyInterface {

    public static final String INTERFACE_NAME = "android";

    private BuyApiInterface quitInterface;

    @JavascriptInterface
    public void sendCpData(String data) {
        quitInterface.sendCpData(data);
    }

    public void setQuitInterface(BuyApiInterface quitInterface) {
        this.quitInterface = quitInterface;
    }

    public interface BuyApiInterface {
        void sendCpData(String data);
    }
}
