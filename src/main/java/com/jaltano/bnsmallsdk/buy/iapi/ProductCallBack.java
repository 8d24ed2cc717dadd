/*
 * Product query result: currency, symbol and a JSON product array, or a state code and message.
 */
package com.jaltano.bnsmallsdk.buy.iapi;

import org.json.JSONArray;

public interface ProductCallBack {

    void onSuccess(String currency, String symbol, JSONArray list);

    void onFail(int state, String message);
}
