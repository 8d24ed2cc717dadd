/*
 * Message payload that BnAdSDK posts to BnAdHandler, holding the ad-position id, the caller's
 * params and the callback for the result.
 */
package com.jaltano.bnsmallsdk.ad;

import java.util.Map;

public class BnAdV3Request {

    private String adposId;
    private Map<String, Object> params;
    /**
     * BnAdSDK sets just one of loadCb or showCb on each request; the other stays null.
     */
    private BnAdHandler.LoadCallBack loadCb;
    private BnAdHandler.ShowCallBack showCb;


    public BnAdV3Request(String adposId, Map<String, Object> params) {
        this.adposId = adposId;
        this.params = params;
    }

    public void setLoadCb(BnAdHandler.LoadCallBack loadCb) {
        this.loadCb = loadCb;
    }

    public void setShowCb(BnAdHandler.ShowCallBack showCb) {
        this.showCb = showCb;
    }

    public String getAdposId() {
        return adposId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public BnAdHandler.LoadCallBack getLoadCb() {
        return loadCb;
    }

    public BnAdHandler.ShowCallBack getShowCb() {
        return showCb;
    }
}
