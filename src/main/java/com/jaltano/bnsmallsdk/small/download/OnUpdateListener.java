package com.jaltano.bnsmallsdk.small.download;

/**
 * Single-method callback that receives a result as a String.
 */
public interface OnUpdateListener {
    void result(String type);
}
