/*
 * Sets a view's width and height in px while keeping the LayoutParams class its parent already
 * gave it.
 */
package com.galtetec.lradsdk.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 设置 view 的宽高(px).
 */
public class UIHelper {

    //沿用父布局给的 LayoutParams 类型, 只改宽高
    public static void setView(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no params yet gets FrameLayout params; existing params are changed in place
        // and then set again so the change is applied.
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
