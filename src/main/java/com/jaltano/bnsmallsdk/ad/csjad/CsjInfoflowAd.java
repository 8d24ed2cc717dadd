/*
 * Adapts a TTNativeExpressAd to BnInfoflowAd. load attaches listeners that forward clicks and
 * impressions to onInfoflowListener, and render results to an OnLoadListener. On a successful
 * render, the rendered view is handed to the base class's load. Choosing a dislike reason removes
 * the ad, and remove destroys the native ad after the base removal.
 */
package com.jaltano.bnsmallsdk.ad.csjad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;

public class CsjInfoflowAd extends BnInfoflowAd {

    private TTNativeExpressAd ad;

    private void showLog(String msg){
        SmallLog.show("CsjInfoflowAd", msg);
    }

    public CsjInfoflowAd(Context context) {
        super(context);
    }

    /**
     * Only attaches listeners; nothing here triggers rendering, so success or fail arrives only
     * when the ad later reports its render result.
     */
    public void load(TTNativeExpressAd ad, BnLoadEntity bnLoadEntity, final OnLoadListener onLoadListener) {

        this.ad =ad;
        this.ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                showLog("ad click");
                if(onInfoflowListener != null){
                    onInfoflowListener.click();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                showLog("ad show");
                if(onInfoflowListener != null){
                    onInfoflowListener.show();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                showLog("ad render fail");
                if (onLoadListener != null) {
                    onLoadListener.fail(code, msg);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                showLog("ad render success " + width + "  " + height);
                // The listener receives this wrapper before the rendered view is passed to
                // load(view).
                if(onLoadListener != null){
                    onLoadListener.success(CsjInfoflowAd.this);
                }
                CsjInfoflowAd.this.load(view);
            }
        });

        // Dislike needs an Activity; with any other context no dislike callback is set, so a
        // dislike choice cannot remove the ad.
        if (context instanceof Activity) {
            this.ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    CsjInfoflowAd.this.remove();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    @Override
    public void remove(){
        super.remove();
        // The null check and reset let remove run more than once, for example after a dislike,
        // without destroying the ad twice.
        if(ad != null){
            ad.destroy();
        }
        ad = null;
    }

    public interface OnLoadListener {
        public void success(CsjInfoflowAd csjInfoflowAd);
        public void fail(int code, String message);
    }
}
