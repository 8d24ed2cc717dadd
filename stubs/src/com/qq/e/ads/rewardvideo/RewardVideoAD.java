// Stand-in for GDT's rewarded video: loadAD() answers loaded (onADLoad, onVideoCached) at once for any
// position id; the ad expires 30 minutes after loading, on SystemClock.elapsedRealtime(). showAD() plays
// at once: show, expose, reward, video complete, close (no click); it can be shown once.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000L;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean loaded;
    private boolean shown;

    /**
     * The context and both ids are ignored here; nothing is fetched, so loadAD never reports
     * onError.
     */
    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        loaded = true;
        shown = false;
        expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
        listener.onADLoad();
        listener.onVideoCached();
    }

    public boolean hasShown() {
        return shown;
    }

    /** 0 before loading. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        if (!loaded || shown) {
            listener.onError(new AdError(-1, loaded ? "ad already shown" : "ad not loaded"));
            return;
        }
        shown = true;
        listener.onADShow();
        listener.onADExpose();
        listener.onReward();
        listener.onVideoComplete();
        listener.onADClose();
    }
}
