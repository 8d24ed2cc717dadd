// Stand-in for GDT's banner: a FrameLayout. loadAD() answers later on the main Looper (the caller attaches
// the view first): onADReceiv, then onADExposure once the view is attached to a window; a click reports
// onADClicked.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;
    private boolean received;
    private boolean exposed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && received) {
                    listener.onADClicked();
                }
            }
        });
    }

    /**
     * Both setters ignore their argument here: this banner never reloads and shows no close
     * button, so onADClosed is never called.
     */
    public void setRefresh(int refreshMs) {
    }

    public void setShowClose(boolean showClose) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                received = true;
                if (listener != null) {
                    listener.onADReceiv();
                }
                exposeIfAttached();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        exposeIfAttached();
    }

    private void exposeIfAttached() {
        if (received && !exposed && isAttachedToWindow() && listener != null) {
            exposed = true;
            listener.onADExposure();
        }
    }
}
