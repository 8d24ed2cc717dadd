/*
 * Routes a payment link to the handler for its scheme, taken as the text before the first colon.
 * http and https links go to onHttpCallBack and weixin links go to onWxCallBack. f23ed13e links
 * are split into segments for onBnCallBack, and anything else falls through to onOtherCallBack. A
 * null or empty link, or one with no usable colon, is reported through error. A null callback
 * makes the call do nothing; otherwise exactly one callback method runs.
 */
package com.jaltano.bnsmallsdk.buy.manager;

import android.text.TextUtils;

/**
 * 购买工具类
 */
public class BnPayHelper {

    /**
     * 按支付链接的协议头分发到对应回调，无法识别的协议头走 onOtherCallBack
     */
    public static void switchPay(String resultData, OnSwitchPayCallBack onSwitchPayCallBack) {
        if (onSwitchPayCallBack == null) {
            return;
        }
        if (!TextUtils.isEmpty(resultData)) {
            // split drops trailing empty strings, so "abc:" yields one part and is reported as
            // malformed. ":abc" yields an empty scheme and ends in onOtherCallBack.
            String[] schemeParts = resultData.split(":");
            if (schemeParts.length > 1) {
                switch (schemeParts[0]) {
                    case "f23ed13e":
                        String[] segments = resultData.split("://|/");
                        //分割为空的处理
                        if (segments != null && segments.length > 1) {
                            onSwitchPayCallBack.onBnCallBack(segments);
                            return;
                        }
                        // A link such as "f23ed13e:x" splits into a single segment, breaks out
                        // here and ends in onOtherCallBack instead of onBnCallBack.
                        break;
                    case "https":
                        onSwitchPayCallBack.onHttpCallBack(resultData);
                        return;
                    case "http":
                        onSwitchPayCallBack.onHttpCallBack(resultData);
                        return;
                    case "weixin":
                        onSwitchPayCallBack.onWxCallBack(resultData);
                        return;
                    default:
                        break;
                }
            } else {
                onSwitchPayCallBack.error("支付链接格式错误");
                return;
            }
            onSwitchPayCallBack.onOtherCallBack(resultData);
        } else {
            onSwitchPayCallBack.error("不存在回调链接");
        }
    }

    public interface OnSwitchPayCallBack {

        void onHttpCallBack(String url);

        void onBnCallBack(String[] segments);

        void onWxCallBack(String url);

        void onOtherCallBack(String url);

        void error(String msg);
    }
}
