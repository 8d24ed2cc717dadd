package com.jaltano.bnsmallsdk.widget.webview;

/**
 * Receives http(s) links: httpInterceptResult returns true to stop the WebView loading the link;
 * httpFileEndResult gets links to downloadable files.
 */
public interface BnWebHttpIntercept {
    /**
     * Return false to let the WebView load the link itself.
     */
    boolean httpInterceptResult(String url);

    void httpFileEndResult(String url);
}
