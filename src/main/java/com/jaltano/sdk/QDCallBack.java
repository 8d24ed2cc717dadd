package com.jaltano.sdk;

import org.json.JSONObject;

/**
 * Result callback of an optional channel SDK (see QDChannelApI); data may be null.
 */
public interface QDCallBack {
    /**
     * Check data for null before reading it.
     */
    void cannelResult(int code, JSONObject data);
}
