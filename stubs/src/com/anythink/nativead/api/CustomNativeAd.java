// Stand-in for TopOn's native-ad material handed to ATNativeAdRenderer.renderAdView. The stand-in has no
// creative content: it carries only the placement id and the local extras the request was made with
// (e.g. the "tt_image_width"/"tt_image_height" size the creative should match).
package com.anythink.nativead.api;

import java.util.Map;

public class CustomNativeAd {
    private final String placementId;
    private final Map<String, Object> localExtra;

    CustomNativeAd(String placementId, Map<String, Object> localExtra) {
        this.placementId = placementId;
        this.localExtra = localExtra;
    }

    public String getPlacementId() {
        return placementId;
    }
}
