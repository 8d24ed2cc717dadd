/*
 * Callback receiving a payment result code, message and result entity.
 */
package com.jaltano.bnsmallsdk.buy;

import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;

public interface OnPayListener {
    void result(int code, String msg, BnPayResultEntity payResultEntity);
}
