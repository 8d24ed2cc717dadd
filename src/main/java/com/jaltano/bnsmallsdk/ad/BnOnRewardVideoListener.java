package com.jaltano.bnsmallsdk.ad;

import android.media.MediaPlayer;

/**
 * Playback states of the BN reward video in BnRewardVideoActivity.
 */
public interface BnOnRewardVideoListener {
    void create();

    void videoShow(MediaPlayer mp);

    void videoError(MediaPlayer mp, int what, int extra);

    void videoCompletion(MediaPlayer mp);
}
