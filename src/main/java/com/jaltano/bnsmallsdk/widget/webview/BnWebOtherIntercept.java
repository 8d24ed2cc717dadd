package com.jaltano.bnsmallsdk.widget.webview;

/**
 * Receives "tel" links and links of any other scheme.
 */
public interface BnWebOtherIntercept {
    void telInterceptResult(String url);

    /**
     * Gets links whose scheme no other intercept interface handles.
     */
    void otherInterceptResult(String url);
}
