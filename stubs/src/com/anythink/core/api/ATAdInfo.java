// Stand-in for TopOn's ATAdInfo: which placement filled an ad. The stand-in is its own single ad source,
// so the network placement and ad source are the placement id asked for, and the network firm id is 0.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getNetworkPlacementId() {
        return placementId;
    }

    public String getAdsourceId() {
        return placementId;
    }

    public int getNetworkFirmId() {
        return 0;
    }

    @Override
    public String toString() {
        return "ATAdInfo{networkPlacementId=" + placementId + ", adsourceId=" + placementId + ", networkFirmId=0}";
    }
}
