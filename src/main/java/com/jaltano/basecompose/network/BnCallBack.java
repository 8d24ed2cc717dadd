package com.jaltano.basecompose.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback split into success and failure: a 2xx response goes to onSuccess, any other
 * status to onFail(status code, status message), and an IOException to onFail(-1, message).
 */
public abstract class BnCallBack implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        // Network failures always use errno -1, never an HTTP status. The message may be null.
        onFail(-1, e == null ? "" : e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            int code = response.code();
            String message = response.message();
            // Closed here because onFail never gets the response. On success, onSuccess owns it
            // and must close it.
            response.close();
            onFail(code, message);
        }
    }

    public abstract void onSuccess(Call call, Response response);

    public void onFail(int errno, String message) {
        NetworkLog.v("BnCallBack", "onFail: " + errno + "  " + message);
    }
}
