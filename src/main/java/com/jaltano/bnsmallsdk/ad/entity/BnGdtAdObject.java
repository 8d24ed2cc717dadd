/*
 * Carries one GdtAdManager.GdtAdMoveHelper behind the BnAdObject interface, so it can be stored in
 * BnAdV2Entity's bnAdObject field.
 */
package com.jaltano.bnsmallsdk.ad.entity;

import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;

/**
 * classDesc：广点通广告内部对象
 */
public class BnGdtAdObject implements BnAdObject {

    private GdtAdManager.GdtAdMoveHelper gdtAdMoveHelper;

    public GdtAdManager.GdtAdMoveHelper getGdtAdMoveHelper() {
        return gdtAdMoveHelper;
    }

    public void setGdtAdMoveHelper(GdtAdManager.GdtAdMoveHelper gdtAdMoveHelper) {
        this.gdtAdMoveHelper = gdtAdMoveHelper;
    }
}
