// Stand-in for TopOn's loaded native ad. renderAdView asks the renderer for its view, fills it and puts it
// in the ATNativeAdView; prepare binds clicks (onAdClicked) to the click views, or to the whole ad view
// when none are given, and reports the impression (onAdImpressed) once.
package com.anythink.nativead.api;

import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;

import java.util.List;

public class NativeAd {
    private final CustomNativeAd material;
    private final ATAdInfo info;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private boolean impressed;
    private boolean destroyed;

    NativeAd(CustomNativeAd material) {
        this.material = material;
        this.info = new ATAdInfo(material.getPlacementId());
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    /** Kept for the ad's close button; the stand-in draws no close button, so it is not called. */
    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    public void renderAdView(ATNativeAdView adView, ATNativeAdRenderer<? super CustomNativeAd> renderer) {
        View view = renderer.createView(adView.getContext(), info.getNetworkFirmId());
        renderer.renderAdView(view, material);
        adView.removeAllViews();
        if (view.getParent() == null) {
            adView.addView(view);
        }
    }

    public void prepare(final ATNativeAdView adView, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        if (destroyed) {
            return;
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null && !destroyed) {
                    eventListener.onAdClicked(adView, info);
                }
            }
        };
        if (clickViews == null || clickViews.isEmpty()) {
            adView.setOnClickListener(click);
        } else {
            for (View v : clickViews) {
                if (v != null) {
                    v.setOnClickListener(click);
                }
            }
        }
        if (!impressed) {
            impressed = true;
            if (eventListener != null) {
                eventListener.onAdImpressed(adView, info);
            }
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destory() {
        destroyed = true;
        eventListener = null;
        dislikeListener = null;
    }
}
