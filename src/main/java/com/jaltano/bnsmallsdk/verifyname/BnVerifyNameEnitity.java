/*
 * Carries one int from the verification reply, exposed read-only through getAdult.
 */
package com.jaltano.bnsmallsdk.verifyname;

/**
 * 实名认证返回数据
 */
public class BnVerifyNameEnitity {

    /**
     * adult ：0 未成年，其他为已成年
     */
    private int adult;

    public int getAdult() {
        return adult;
    }
}
