package com.galtetec.lrsmallsdk.inter;

import org.json.JSONObject;

/**
 * LR 对外回调, code 取值见 StatusCode; info 可能为 null.
 */
public interface ILrCallback {
    /**
     * One request may be answered more than once, e.g. once per ad event.
     */
    void callback(int code, JSONObject info);
}
