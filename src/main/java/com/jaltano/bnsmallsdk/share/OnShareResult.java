package com.jaltano.bnsmallsdk.share;

/**
 * Result of one WeChat or QQ share: code 1 shared, any other code failed or cancelled.
 */
public interface OnShareResult {
    /**
     * Cancel is not told apart from failure; both give a code other than 1.
     */
    void result(int code, String message);
}
