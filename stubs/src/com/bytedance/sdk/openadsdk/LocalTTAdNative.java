// Stand-in for Pangle/CSJ's ad loading, done locally: every load answers loaded at once for any code id.
// Videos play at once when shown (show, complete, reward verified, close); express ads render to a light grey
// View sized as requested; express and banner views report show when attached to a window and click when
// clicked.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

class LocalTTAdNative implements TTAdNative {
    private final Context context;

    LocalTTAdNative(Context context) {
        this.context = context;
    }

    static class Manager implements TTAdManager {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new LocalTTAdNative(context);
        }
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        // The listener is called on the caller's thread before this load returns, and onError is
        // never called, unlike the Pangle SDK, which fetches the ad over the network and answers
        // later.
        listener.onRewardVideoAdLoad(new RewardAd());
        listener.onRewardVideoCached();
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        listener.onFullScreenVideoAdLoad(new FullScreenAd());
        listener.onFullScreenVideoCached();
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, adSlot.adCount); i++) {
            ads.add(new ExpressAd(context, adSlot.expressWidth, adSlot.expressHeight));
        }
        listener.onNativeExpressAdLoad(ads);
    }

    @Override
    public void loadBannerAd(AdSlot adSlot, BannerAdListener listener) {
        listener.onBannerAdLoad(new BannerAd(context));
    }

    /** Reports show once the view is attached to a window (at once if it already is) and click on click. */
    static void watch(final View view, final Runnable onShow, final Runnable onClick) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        if (view.isAttachedToWindow()) {
            onShow.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                onShow.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    static class RewardAd implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;
        private boolean shown;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        /**
         * The download listener is dropped, so no download callback is ever made, unlike the SDK,
         * which reports app-download progress through it.
         */
        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            RewardAdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            if (shown) {
                l.onVideoError();
                return;
            }
            shown = true;
            l.onAdShow();
            l.onVideoComplete();
            // No reward amount or name is configured in the AdSlot, so 0 and "" are reported.
            l.onRewardVerify(true, 0, "");
            l.onAdClose();
        }
    }

    static class FullScreenAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;
        private boolean shown;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            FullScreenVideoAdInteractionListener l = listener;
            if (l == null || shown) {
                return;
            }
            shown = true;
            l.onAdShow();
            l.onVideoComplete();
            l.onAdClose();
        }
    }

    static class ExpressAd implements TTNativeExpressAd {
        private final Context context;
        private final float width;
        private final float height;
        private ExpressAdInteractionListener listener;

        ExpressAd(Context context, float width, float height) {
            this.context = context;
            this.width = width;
            this.height = height;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        /**
         * The dislike callback is dropped, so onSelected and onCancel are never called, unlike the
         * SDK's dislike dialog.
         */
        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        }

        @Override
        public void render() {
            if (listener == null) {
                return;
            }
            final View view = new FrameLayout(context);
            view.setBackgroundColor(Color.LTGRAY);
            float density = context.getResources().getDisplayMetrics().density;
            view.setMinimumWidth((int) (width * density));
            view.setMinimumHeight((int) (height * density));
            watch(view, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow(view, 0);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClicked(view, 0);
                    }
                }
            });
            listener.onRenderSuccess(view, width, height);
        }

        @Override
        public void destroy() {
            listener = null;
        }
    }

    static class BannerAd implements TTBannerAd {
        private final View view;

        BannerAd(Context context) {
            view = new FrameLayout(context);
        }

        @Override
        public View getBannerView() {
            return view;
        }

        /**
         * Ignored: the banner shows one empty view and never rotates, unlike the SDK's carousel
         * interval.
         */
        @Override
        public void setSlideIntervalTime(int intervalMs) {
        }

        @Override
        public void setBannerInteractionListener(final AdInteractionListener listener) {
            watch(view, new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(view, 0);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    listener.onAdClicked(view, 0);
                }
            });
        }

        @Override
        public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
        }
    }
}
