package com.jaltano.bnsmallsdk.widget.webview;

import android.webkit.ValueCallback;

/**
 * Asked to choose a file for a page's upload; the callback takes a Uri or a Uri[] by WebView
 * version.
 */
public interface BnWebFileChoseListener {
    /**
     * Raw type: pass what this WebView asked for, a Uri or a Uri[]; null cancels the choice.
     */
    void getFile(ValueCallback valueCallback);
}
