/*
 * Implements HttpViewListener with empty start, sucess and fail callbacks, so every notification
 * is ignored.
 */
package com.jaltano.basecompose.network.bn;

import com.jaltano.basecompose.network.HttpViewListener;

public class BnLoadViewListener implements HttpViewListener {

    @Override
    public void start() {

    }

    @Override
    public void sucess() {

    }

    @Override
    public void fail() {

    }
}
