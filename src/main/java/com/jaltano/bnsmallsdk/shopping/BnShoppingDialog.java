/*
 * Full-screen dialog that hosts the shop web page and turns web-side events into
 * OnOpenShopListener calls. During init it builds a titled web wrapper, places a BnWebView inside
 * it and loads the URL given earlier through setData, so setData has to come before the dialog is
 * shown. A web-side login hands its non-empty data to the listener's onLogin, and a web-side close
 * closes the dialog. Each dismissal destroys the web view and then reports onClose to the listener
 * if one is set, so callers that must not see that onClose clear the listener before closing.
 */
package com.jaltano.bnsmallsdk.shopping;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnWebView;
import com.jaltano.bnsmallsdk.widget.webview.BnBarWebView;

/**
 * description：商城弹框
 */

public class BnShoppingDialog extends BaseDialogFragment implements BnWebView.OnBnInterceptListener {

    private String url;// 加载的链接
    /**
     * May be null; each place that uses it checks for that first.
     */
    private OnOpenShopListener onOpenShopListener;//打开商城结果回调

    private FrameLayout flContent;// 内容容器
    private BnBarWebView bnBarWebView; // 带标题栏的Webview
    private BnWebView bnWebView;// 纯商城webview
    private String token;

    public static BnShoppingDialog newInstance() {
        Bundle args = new Bundle();
        BnShoppingDialog fragment = new BnShoppingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_dialog_fragment_webfullscreen);
    }

    @Override
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.style.yh_fullscreen_dialog);
    }

    @Override
    protected void init() {
        super.init();
        initView();
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // The window is only styled when both the dialog and its window exist. The transparent
        // background and match-parent size let the layout fill the screen instead of a default
        // dialog box.
        if (getDialog() != null && getDialog().getWindow() != null) {
            //去掉dialog的背景色
            getDialog().getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        flContent = (FrameLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_fl_content));
        // 加载Webview
        bnBarWebView = new BnBarWebView(getActivity(), 0);
        bnBarWebView.getContentView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flContent.addView(bnBarWebView.getContentView());

        // Reload from the title bar re-requests the URL given to setData and does nothing when
        // none was set. It reads the field bnWebView, which is assigned a few steps below.
        bnBarWebView.setOnAcitonListener(new BnBarWebView.OnAcitonListener() {
            @Override
            public void close() {
                onClose();
            }

            @Override
            public void reload() {
                if (url != null) {
                    bnWebView.getWebView().loadUrl(url);
                }
            }
        });

        bnWebView = new BnWebView(getActivity());
        bnWebView.setOnBnInterceptListener(this);
        // A null URL leaves the page unloaded, but the reload action would still use a URL set
        // afterwards.
        if (url != null) {
            bnWebView.getWebView().loadUrl(url);
        }
        bnBarWebView.setAdapter(bnWebView); // 将Webview添加到带有标题的Webview中
    }

    /**
     * 设置网址初始化数据
     */
    public void setData(String url) {
        this.url = url;
    }

    /**
     * 设置商城结果回调
     */
    public void setOnOpenShopListener(OnOpenShopListener onOpenShopListener) {
        this.onOpenShopListener = onOpenShopListener;
    }

    @Override
    public void interceptClos(int result) {
        onClose();
    }

    @Override
    public void interceptGo(String url, String referer) {

    }

    @Override
    public void interceptLogin(String data) {
        // Empty login data is dropped, so the listener never receives an empty token from this
        // path.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (onOpenShopListener != null) {
            onOpenShopListener.onLogin(data);
        }
    }

    @Override
    public void interceptChgpwd(String data) {

    }

    @Override
    public void interceptFromWxMini(String[] data) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The web view is destroyed on every dismissal, so an instance cannot show pages again
        // after closing. The listener is told only after that.
        if (bnWebView != null && bnWebView.getWebView() != null) {
            bnWebView.getWebView().destroy();
        }
        if (onOpenShopListener != null) {
            onOpenShopListener.onClose();
        }
    }
}
