package com.jaltano.bnsmallsdk.ad;

/**
 * Receives the outcome of a splash ad: 0 error, 1 shown, 2 closed.
 */
public interface OnSplashResult {
    /**
     * Here code 0 is the error, unlike OnMoveResult, where errors start at 20000.
     */
    void result(int code, String message);
}
