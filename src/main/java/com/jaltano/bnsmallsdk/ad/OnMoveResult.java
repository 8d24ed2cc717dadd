package com.jaltano.bnsmallsdk.ad;

/**
 * Receives the outcome of a video (move) ad: 1 shown, 2 closed, 3 clicked, 4 rewarded, 5 loaded;
 * codes of 20000 and above are errors.
 */
public interface OnMoveResult {
    /**
     * Check for code >= 20000 before treating code as a state.
     */
    void result(int code, String message);
}
