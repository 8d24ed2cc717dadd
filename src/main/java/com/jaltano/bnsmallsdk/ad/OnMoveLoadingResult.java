/*
 * Callback for a move-loading result: code, message and BnLoadEntity.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;

public interface OnMoveLoadingResult {
    void result(int code, String msg, BnLoadEntity bnLoadEntity);
}
