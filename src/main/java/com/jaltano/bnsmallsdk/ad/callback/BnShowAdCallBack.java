/*
 * Callback receiving the result code, message and JSON data of an ad show.
 */
package com.jaltano.bnsmallsdk.ad.callback;

import org.json.JSONObject;

public interface BnShowAdCallBack {
    void result(int code, String msg, JSONObject data);
}
