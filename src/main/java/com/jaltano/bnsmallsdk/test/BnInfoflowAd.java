/*
 * Shows a caller-supplied view as a floating, non-focusable panel in the host Activity's window,
 * placed by a vertical slot and a pixel offset. The expected order is load (keep the view and set
 * size params), optionally setyType and setOffsetY, then show, which computes gravity and adds the
 * view once. hide and display only toggle visibility while the view stays attached. remove
 * detaches it and drops the view, so a new load is needed before the next show. The isShow flag
 * stops the same view from being added twice or removed when it was never added.
 */
package com.jaltano.bnsmallsdk.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jaltano.basecompose.utils.SmallLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用于展示信息流的类
 */
public class BnInfoflowAd {

    protected Context context;//参考的context
    protected WindowManager mWindowManager;//展示动作执行的Window
    protected AtomicBoolean isShow;//当前是否展示中
    protected WindowManager.LayoutParams mWindowLayoutParams;//用于展示页面的Window参数
    protected OnInfoflowListener onInfoflowListener;//信息流事件回调
    private int yType = 0;//在Y轴上的展示位置，0=顶部，1=中间，2=底部
    private int offsetY = 0;//在Y轴的偏移量
    private View adView;

    public BnInfoflowAd(Context context) {
        this.context = context;
        isShow = new AtomicBoolean(false);
        initWindow();
    }

    private void showLog(String msg) {
        SmallLog.show("BnInfoflowAd", msg);
    }

    /**
     * 初始化WindowManager，用以后续展示页面的可能
     */
    private void initWindow() {
        // The constructor's context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        mWindowManager = ((Activity) context).getWindowManager();
        mWindowLayoutParams = new WindowManager.LayoutParams();
        // Not focusable and not touch-modal, so key input stays with the Activity and touches
        // outside the panel reach the windows behind it.
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    /**
     * 设置在屏幕Y轴上的位置
     *
     * @param yType 在Y轴上的展示位置，0=顶部，1=中间，2=底部
     */
    public void setyType(int yType) {
        this.yType = yType;
    }

    /**
     * 设置偏移量，用于设置在位置的基础上偏移多少个像素
     *
     * @param pixels 偏移量
     */
    public void setOffsetY(int pixels) {
        offsetY = pixels;
    }

    /**
     * 加载信息流展示View
     *
     * @param infoflowView 信息流View
     */
    public void load(View infoflowView) {
        showLog("will load infoflow ad");
        adView = infoflowView;

        // These params are shared with show, which only adds them to the window; without load the
        // view is null and show returns early.
        mWindowLayoutParams.format = PixelFormat.RGBA_8888;
        mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 设置信息流的回调监听器
     *
     * @param onInfoflowListener 回调监听器
     */
    public void setOnInfoflowListener(OnInfoflowListener onInfoflowListener) {
        this.onInfoflowListener = onInfoflowListener;
    }

    /**
     * 设置Window的数据参数，这里是进行设置展示在屏幕位置
     */
    private void setDataToLp() {
        // Any yType other than 1 or 2, negatives included, falls back to the top.
        int verticalGravity = Gravity.TOP;
        if (yType == 1) {
            verticalGravity = Gravity.CENTER_VERTICAL;
        } else if (yType == 2) {
            verticalGravity = Gravity.BOTTOM;
        }
        mWindowLayoutParams.gravity = verticalGravity | Gravity.CENTER_HORIZONTAL;

        // y is measured from the gravity edge: with yType 2 and offsetY 50 the panel sits 50 px
        // above the bottom.
        mWindowLayoutParams.y = offsetY;
    }

    /**
     * 展示信息流
     */
    public void show() {
        showLog("will show infoflow ad");
        if (mWindowManager == null || adView == null) {
            return;
        }
        // compareAndSet turns a second show into a no-op, since adding an already attached view to
        // the WindowManager throws.
        if (!isShow.compareAndSet(false, true)) {
            showLog("info flow is show now");
            return;
        }
        // Gravity and offset are read only here, so setyType or setOffsetY after show take effect
        // only after remove, load and show again.
        setDataToLp();
        mWindowManager.addView(adView, mWindowLayoutParams);
    }

    /**
     * 隐藏信息流，并没有进行销毁
     */
    public void hide() {
        showLog("will hide infoflow ad");
        if (adView != null) {
            // GONE keeps the view attached and isShow true, so a later show is still rejected;
            // display makes it visible again.
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * 重新展示之前隐藏的广告
     */
    public void display() {
        showLog("will display infoflow ad");
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用于删除广告展示的动作
     */
    public void remove() {
        showLog("will remove infoflow ad");
        // Detaches only when show actually added the view; the flag is reset so a following load
        // and show can attach again.
        if (isShow.compareAndSet(true, false)) {
            if (mWindowManager != null && adView != null) {
                mWindowManager.removeView(adView);
            }
        }
        // Cleared even when the view was never shown, so show does nothing until load supplies a
        // view.
        adView = null;
    }

    /**
     * 信息流的回调监听器
     */
    public interface OnInfoflowListener {
        /**
         * 广告展示后的回调
         */
        void show();

        /**
         * 用户点击广告的回调
         */
        void click();
    }
}
