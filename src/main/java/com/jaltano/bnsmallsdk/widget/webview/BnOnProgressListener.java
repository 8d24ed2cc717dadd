package com.jaltano.bnsmallsdk.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page loading states reported by BnWebViewClient and BnWebChromeClient.
 */
public interface BnOnProgressListener {
    /**
     * favicon may be null, as in WebViewClient.onPageStarted.
     */
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onPageRealFinish(WebView view);

    void onPageError(WebView view);
}
