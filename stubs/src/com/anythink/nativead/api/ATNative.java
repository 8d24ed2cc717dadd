// Stand-in for TopOn's native-ad loader: makeAdRequest() reports loaded for any placement, posted to the main
// Looper as a network load would be; getNativeAd() then returns the loaded ad.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private final Map<String, Object> localExtra = new HashMap<>();
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra.clear();
        if (extra != null) {
            localExtra.putAll(extra);
        }
    }

    public void makeAdRequest() {
        final NativeAd ad = new NativeAd(new CustomNativeAd(placementId, new HashMap<>(localExtra)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nativeAd = ad;
                if (listener != null) {
                    listener.onNativeAdLoaded();
                }
            }
        });
    }

    /** The ad of the last finished request, or null before one finished. */
    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
