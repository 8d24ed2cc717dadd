/*
 * Supplies and tracks the view an ad network renders a native ad into. createView builds a
 * full-size coloured FrameLayout, renderAdView records the view actually used, and getClickView
 * hands that recorded view back as the only clickable view. mAdView is the state shared by the
 * three calls, so getClickView reflects whichever of them ran last.
 */
package com.galtetec.lradsdk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.CustomNativeAd;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流广告渲染器: createView 用代码创建纯色广告视图(铺满 ATNativeAdView), 整个视图可点击.
 */
public class NativeRender implements ATNativeAdRenderer<CustomNativeAd> {
    private final Context mContext;
    /**
     * Last view created or rendered; null until createView or renderAdView has run.
     */
    private View mAdView;

    public NativeRender(Context context) {
        mContext = context;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        // Falls back to the constructor's context when the caller gives none.
        Context ctx = context != null ? context : mContext;
        mAdView = new FrameLayout(ctx);
        mAdView.setBackgroundResource(UIManager.getColor(ctx, BnR.color.yh_blue));
        // MATCH_PARENT in both directions makes the view fill its parent.
        mAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mAdView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        // Replaces the view from createView with the one the ad was rendered into, so getClickView
        // returns that view.
        mAdView = view;
    }

    //需在 renderAdView 之后调用
    public List<View> getClickView() {
        // Before any view exists the list is empty rather than null.
        List<View> clickViews = new ArrayList<>();
        if (mAdView != null) {
            clickViews.add(mAdView);
        }
        return clickViews;
    }
}
