package com.jaltano.bnsmallsdk.widget;

/**
 * Callback invoked on dismissal with a message string.
 */
public interface OnDismissListener {

    void dismiss(String msg);

}
