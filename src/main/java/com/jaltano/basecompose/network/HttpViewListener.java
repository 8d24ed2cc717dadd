package com.jaltano.basecompose.network;

/**
 * Loading-view hooks of a BnHttpHelper request: start when it is sent, sucess (main thread) when a
 * response arrives, fail when it finally fails.
 */
public interface HttpViewListener {
    void start();

    /**
     * Called once a response arrives, of any kind.
     */
    void sucess();

    /**
     * Called only after the final failure, not once per retried attempt.
     */
    void fail();
}
