// Stand-in for TopOn's native-ad renderer, implemented by the app: createView builds the ad's view,
// renderAdView fills it from the ad (T is the ad's material, CustomNativeAd in this stand-in).
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

public interface ATNativeAdRenderer<T> {
    View createView(Context context, int networkFirmId);

    void renderAdView(View view, T ad);
}
