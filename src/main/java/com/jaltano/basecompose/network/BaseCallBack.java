package com.jaltano.basecompose.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Result handler of BnHttpHelper.doPost/doGet: onResponse gets the successful HTTP response,
 * onError a failure (data, code, message).
 */
public abstract class BaseCallBack<T> {

    /**
     * An IOException thrown here goes back to the HTTP layer instead of reaching onError.
     */
    public abstract void onResponse(Call call, Response response) throws IOException;

    /**
     * The default only logs. data may be null, e.g. for an unreadable response.
     */
    public void onError(T data, int code, String msg) {
        NetworkLog.v("BaseCallBack", "onError: " + code + "  " + msg);
    }
}
