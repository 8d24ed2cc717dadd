/*
 * Callback receiving the result code, message and JSON data of an ad load.
 */
package com.jaltano.bnsmallsdk.ad.callback;

import org.json.JSONObject;

public interface BnLoadAdCallBack {
    void onResult(int code, String message, JSONObject data);
}
