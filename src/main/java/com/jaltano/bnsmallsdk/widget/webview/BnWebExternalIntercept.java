package com.jaltano.bnsmallsdk.widget.webview;

/**
 * Receives links that open another app, such as "weixin".
 */
public interface BnWebExternalIntercept {
    /**
     * type names the target app, such as weixin; url is the link.
     */
    void externalInterceptResult(String type, String url);
}
