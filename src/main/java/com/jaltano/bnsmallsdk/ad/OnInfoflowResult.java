/*
 * Callback for an info-flow ad result: code, message and BnLoadEntity.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;

public interface OnInfoflowResult {
    void result(int code, String msg, BnLoadEntity bnLoadEntity);
}
