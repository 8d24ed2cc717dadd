package com.jaltano.bnsmallsdk.widget.webview;

/**
 * Receives the SDK's own scheme links, split into scheme, command and arguments.
 */
public interface BnWebIntercept {
    /**
     * The length follows the number of arguments; check it before indexing.
     */
    void interceptResult(String[] result);
}
