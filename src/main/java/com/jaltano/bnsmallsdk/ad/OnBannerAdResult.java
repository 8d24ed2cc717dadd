/*
 * Callback for a banner ad result: code, message and BnShowEntity.
 */
package com.jaltano.bnsmallsdk.ad;

import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;

public interface OnBannerAdResult {
    void result(int code, String msg, BnShowEntity bnShowEntity);
}
