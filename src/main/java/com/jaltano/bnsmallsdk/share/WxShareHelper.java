/*
 * Process-wide flag that records whether the SDK has sent a share to WeChat that is still
 * unanswered: WxManager sets it after sendReq, and the WeChat entry activity clears it on any
 * response.
 */
package com.jaltano.bnsmallsdk.share;

/**
 * @Desc: 用来判断 从 微信 收到的 请求是否是 从 sdk 发出的
 */
public class WxShareHelper {

    private static WxShareHelper wxShareHelper;
    private static volatile boolean isToWx = false;

    public static WxShareHelper getInstance() {
        if (wxShareHelper == null) {
            synchronized (WxShareHelper.class) {
                if (wxShareHelper == null) {
                    wxShareHelper = new WxShareHelper();
                }
            }
        }
        return wxShareHelper;
    }

    public synchronized void ToWx() {
        isToWx = true;
    }

    public synchronized void sendMessage() {
        isToWx = false;
    }

    public synchronized boolean getIsToWx() {
        return isToWx;
    }
}
