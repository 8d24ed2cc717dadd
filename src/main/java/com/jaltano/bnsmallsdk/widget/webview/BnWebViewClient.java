/*
 * WebViewClient that sorts navigation requests by URL scheme and hands them to optional intercept
 * listeners. It also relays page start, finish and error events to a progress listener. http and
 * https links with a configured file ending go to the HTTP listener as file results; for other
 * http links, that listener decides whether to override. weixin, tel, a fixed custom scheme and
 * any other scheme each go to their own listener, which claims the navigation. Without the
 * matching listener, the request falls back to the default WebViewClient handling. SSL errors
 * cancel the load.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.UIManager;

public class BnWebViewClient extends WebViewClient {

    /**
     * Endings loaded in the constructor from a string-array resource. They are compared with the
     * text after the URL's last dot.
     */
    private String[] fileEnds = null;

    private BnWebExternalIntercept bnWebExternalIntercept;
    private BnWebHttpIntercept bnWebHttpIntercept;
    private BnWebOtherIntercept bnWebOtherIntercept;
    private BnWebIntercept bnWebIntercept;

    private BnOnProgressListener bnOnProgressListener;


    public BnWebViewClient(Context context) {
        fileEnds = context.getResources().getStringArray(UIManager.getArray(context, BnR.array.yh_file_endings));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {

            // Splits on every colon, and index 0 is the scheme; for example, "tel:123" gives
            // ["tel", "123"].
            String[] schemeParts = url.split(":");

            // A URL with no colon has no scheme and is blocked outright.
            if (schemeParts.length <= 1) {
                return true;
            }

            switch (schemeParts[0]) {
                case "https":
                case "http":

                    String[] dotParts = url.split("\\.");
                    if (dotParts != null) {
                        for (int i = 0; i < fileEnds.length; i++) {
                            if (dotParts[dotParts.length - 1].equals(fileEnds[i])) {
                                if (bnWebHttpIntercept != null) {
                                    bnWebHttpIntercept.httpFileEndResult(url);
                                }
                                return true;
                            }
                        }
                    }

                    String[] pathParts = url.split("://|/");
                    // An http URL with a host splits into at least two parts, so the listener's
                    // return value decides. With no HTTP listener, the request goes to the default
                    // handling.
                    if (pathParts != null && pathParts.length > 1) {
                        if (bnWebHttpIntercept != null) {
                            return bnWebHttpIntercept.httpInterceptResult(url);
                        }
                    }

                    break;
                case "weixin":
                    if (bnWebExternalIntercept != null) {
                        bnWebExternalIntercept.externalInterceptResult("weixin", url);
                        return true;
                    }
                    break;
                case "tel":
                    // Exactly two colon-separated parts are required, so "tel:1:2" falls through
                    // to the default handling.
                    if (schemeParts.length == 2) {
                        if (bnWebOtherIntercept != null) {
                            bnWebOtherIntercept.telInterceptResult(url);
                            return true;
                        }
                    }
                    break;
                case "f23ed13e":

                    String[] commandParts = url.split("://|/");
                    if (commandParts != null && commandParts.length > 1) {
                        if (bnWebIntercept != null) {
                            bnWebIntercept.interceptResult(commandParts);
                            return true;
                        }
                    }

                    break;
                default:
                    // Any scheme not listed above is claimed by the other-intercept listener when
                    // one is set.
                    if (bnWebOtherIntercept != null) {
                        bnWebOtherIntercept.otherInterceptResult(url);
                        return true;
                    }
                    break;
            }

        }
        // Reached for empty URLs, unclaimed http links, and schemes whose listener is not set.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (bnOnProgressListener != null) {
            bnOnProgressListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (bnOnProgressListener != null) {
            bnOnProgressListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load, so the page does not go on.
        handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SmallLog.show("webviewClient", "onReceivedError: " + failingUrl + "    " + description);
        }
        if (bnOnProgressListener != null) {
            bnOnProgressListener.onPageError(view);
        }
    }

    public void setBnWebIntercept(BnWebIntercept intercept) {
        bnWebIntercept = intercept;
    }

    public void setBnWebExternalIntercept(BnWebExternalIntercept intercept) {
        bnWebExternalIntercept = intercept;
    }

    public void setBnWebHttpIntercept(BnWebHttpIntercept intercept) {
        bnWebHttpIntercept = intercept;
    }

    public void setBnOnProgressListener(BnOnProgressListener listener) {
        bnOnProgressListener = listener;
    }

    public void setBnWebOtherIntercept(BnWebOtherIntercept intercept) {
        bnWebOtherIntercept = intercept;
    }

}
