/*
 * A holder with public fields that groups a load outcome's type, position, extra and its float or
 * info-flow ad.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.jaltano.bnsmallsdk.ad.BnFloatAd;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;

public class BnLoadResult {
    public String type;
    public String adpos_id;
    public String extra;
    public BnFloatAd bnFloatAd;
    public BnInfoflowAd bnInfoflowAd;
}
