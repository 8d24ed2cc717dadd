/*
 * Keeps loaded reward helpers in a queue per ad position id: loading appends a helper, and getAd
 * removes and returns the oldest one, first in, first out. Calling init() replaces the map and
 * drops every stored helper.
 */
package com.jaltano.bnsmallsdk.ad.gdtad;

import com.jaltano.basecompose.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GdtAdModel {
    private HashMap<String, List<GdtAdManager.GdtAdMoveHelper>> adMap;

    public void init() {
        adMap = new HashMap<>(16);
    }

    public void loading(String adposId, GdtAdManager.GdtAdMoveHelper gdtAdMoveHelper) {
        // Creates the map lazily, so loading works even if init() was never called.
        if (adMap == null) adMap = new HashMap<>(16);
        try {
            SmallLog.show("CsjAdModel", "save ad " + adposId);
            List<GdtAdManager.GdtAdMoveHelper> ads = new ArrayList<>();
            if (adMap.containsKey(adposId)) {
                ads = adMap.get(adposId);
            }
            // A key mapped to a null list leaves ads null, so the helper is not stored.
            if (ads != null) {
                ads.add(gdtAdMoveHelper);
                adMap.put(adposId, ads);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the position is unknown or its queue is empty.
     */
    public GdtAdManager.GdtAdMoveHelper getAd(String adposId) {
        if(adMap != null && adMap.containsKey(adposId)) {
            SmallLog.show("CsjAdModel", "get ad " + adposId);
            List<GdtAdManager.GdtAdMoveHelper> ads = adMap.get(adposId);
            if(ads != null && ads.size() > 0) {
                GdtAdManager.GdtAdMoveHelper ad = ads.get(0);
                ads.remove(0);
                return ad;
            }
        }
        return null;
    }
}
