package com.jaltano.bnsmallsdk.share;

/**
 * Result of a share request: type is the server share type ("2" WeChat, "3" QQ) or null; code 1
 * means shared, any other code failed.
 */
public interface OnShareLitsener {
    /**
     * Compare type as text, "2" or "3", not as a number.
     */
    void result(String type, int code, String extra, String msg);
}
