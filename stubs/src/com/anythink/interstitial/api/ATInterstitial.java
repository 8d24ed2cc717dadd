// Stand-in for TopOn's interstitial: load() reports loaded for any placement, posted to the main Looper as a
// network load would be; show() plays at once: show, video start, video end, close (no click).
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final Context context;
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onInterstitialAdLoaded();
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /** Shows on the Activity given to the constructor (when it is one). */
    public void show() {
        show(context instanceof Activity ? (Activity) context : null);
    }

    /**
     * The activity is unused and nothing is drawn here; the real SDK displays the ad in it.
     */
    public void show(Activity activity) {
        ATInterstitialListener l = listener;
        if (l == null) {
            return;
        }
        if (!ready) {
            l.onInterstitialAdVideoError(new AdError("-1", "ad not ready"));
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId);
        l.onInterstitialAdShow(info);
        l.onInterstitialAdVideoStart(info);
        l.onInterstitialAdVideoEnd(info);
        l.onInterstitialAdClose(info);
    }
}
