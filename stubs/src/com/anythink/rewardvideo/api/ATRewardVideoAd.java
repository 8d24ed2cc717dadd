// Stand-in for TopOn's rewarded video: load() reports loaded for any placement, posted to the main Looper as a
// network load would be; show() plays at once: play start, reward, play end, close (no click).
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * The activity is unused and no video plays here; the real SDK plays the video in it.
     */
    public void show(Activity activity) {
        ATRewardVideoListener l = listener;
        if (l == null) {
            return;
        }
        ATAdInfo info = new ATAdInfo(placementId);
        if (!ready) {
            l.onRewardedVideoAdPlayFailed(new AdError("-1", "ad not ready"), info);
            return;
        }
        ready = false;
        l.onRewardedVideoAdPlayStart(info);
        l.onReward(info);
        l.onRewardedVideoAdPlayEnd(info);
        l.onRewardedVideoAdClosed(info);
    }
}
