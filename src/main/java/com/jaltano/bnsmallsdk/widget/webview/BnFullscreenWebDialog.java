/*
 * Full-screen dialog fragment that hosts a BnBarWebView around a BnWebView and loads the URL given
 * to setData. setData and setIsHideBar must be called before the dialog runs init, because
 * initView reads both once to build the bar and start the load. The dialog acts as the intercept
 * listener of its web views. A close request calls onClose, and a go request creates another
 * BnWebView that loads the decoded URL and is tracked. On dismiss, the main WebView and every
 * tracked one are destroyed.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全屏 html5 页面
 */
public class BnFullscreenWebDialog extends BaseDialogFragment implements BnWebView.OnBnInterceptListener {

    private BnBarWebView bnBarWebView;
    private FrameLayout flContent;

    private BnWebView bnWebView;
    /**
     * Every BnWebView made by interceptGo, kept so that onDismiss can destroy it.
     */
    private List<BnWebView> goWebViews = new ArrayList<>();

    // 预加载的url
    private String url;
    /**
     * Passed to BnBarWebView when it is built; 1 hides its title bar.
     */
    private int isHideBar = 0;

    public BnFullscreenWebDialog() {

    }

    public static BnFullscreenWebDialog newInstance() {
        Bundle args = new Bundle();
        BnFullscreenWebDialog fragment = new BnFullscreenWebDialog();
        // The arguments bundle is empty; the URL and the bar flag come from setters instead.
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
        // A transparent window background means only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void initView() {
        // Stretches the dialog window to fill the screen.
        getDialog().getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flContent = (FrameLayout) contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_fl_content));

        bnBarWebView = new BnBarWebView(getActivity(), isHideBar);
        bnBarWebView.getContentView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        flContent.addView(bnBarWebView.getContentView());

        bnBarWebView.setOnAcitonListener(new BnBarWebView.OnAcitonListener() {
            @Override
            public void close() {
                onClose();
            }

            @Override
            public void reload() {
                // Reload restarts the URL given to setData, not the page currently shown. With no
                // URL it does nothing.
                if (url != null) {
                    bnWebView.getWebView().loadUrl(url);
                }
            }
        });

        bnWebView = new BnWebView(getActivity());
        // Registering this dialog routes the page's intercept calls, such as close and go, to the
        // methods below.
        bnWebView.setOnBnInterceptListener(this);

        // The load is started before setAdapter subscribes the bar to load events.
        if (url != null) {
            bnWebView.getWebView().loadUrl(url);
        }

        // Must run after bnWebView exists, since setAdapter(BnWebView) reads its WebView and hooks
        // its load events.
        bnBarWebView.setAdapter(bnWebView);
    }

    public void setData(String url) {
        this.url = url;
    }

    /**
     * The type argument is ignored. The dialog closes right away.
     */
    public void interceptClos(int type) {
        onClose();
    }

    /**
     * The referer and the URL arrive URL-encoded and are decoded as UTF-8. The Referer header is
     * sent only when both are non-empty. Without a referer, only the URL is loaded. Decoding
     * errors are printed and nothing loads.
     */
    public void interceptGo(String originUrl, String referer) {

        BnWebView goWebView = new BnWebView(getActivity());
        // The new view also reports to this dialog, so its own close and go requests are handled
        // the same way.
        goWebView.setOnBnInterceptListener(this);
        goWebView.setScrollShow(false);
        // Tracked before loading, so it is destroyed on dismiss even if decoding fails.
        goWebViews.add(goWebView);

        if (!TextUtils.isEmpty(referer)) {
            if (!TextUtils.isEmpty(originUrl)) {
                try {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", URLDecoder.decode(referer, "UTF-8"));
                    goWebView.getWebView().loadUrl(URLDecoder.decode(originUrl, "UTF-8"), extraHeaders);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {

            if (!TextUtils.isEmpty(originUrl)) {
                try {
                    goWebView.getWebView().loadUrl(URLDecoder.decode(originUrl, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void interceptChgpwd(String pwd) {

    }

    @Override
    public void interceptLogin(String token) {

    }

    @Override
    public void interceptFromWxMini(String[] result) {

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // The WebViews are destroyed on dismiss. The same fragment instance cannot reuse them
        // without running initView again.
        if (bnWebView != null && bnWebView.getWebView() != null) {
            bnWebView.getWebView().destroy();
        }
        for (BnWebView goWebView : goWebViews) {
            goWebView.getWebView().destroy();
        }
    }

    public void setIsHideBar(int isHideBar) {
        this.isHideBar = isHideBar;
    }
}
