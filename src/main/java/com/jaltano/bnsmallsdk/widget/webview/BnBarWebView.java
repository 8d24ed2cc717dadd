/*
 * Wraps a WebView in an inflated layout that has a title bar (back, close, refresh and title) and
 * a content frame, and lays a status overlay over the page. The caller builds it, may set the
 * empty-view flag and the listener, and then calls setAdapter. setAdapter places the WebView in
 * the frame, stacks the overlay on top and, for a BnWebView, subscribes to its load events. Those
 * events drive loadState, which decides whether the overlay shows a spinner, shows an error with a
 * reload button, or hides. loadState also decides when the bar title is copied from the page.
 * Close and overlay-reload clicks go to OnAcitonListener, while back and refresh act on the
 * WebView directly.
 */
package com.jaltano.bnsmallsdk.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnWebView;

/**
 * 带工具条的 WebView
 */
public class BnBarWebView {

    private RelativeLayout rlTitle;
    private FrameLayout flContent;
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView ivRefresh;
    private TextView tvTitle;

    private Context context;
    private View barWebView;
    private View emptyView;
    private TextView tvEmptyHide;
    private TextView tvEmptyReload;
    private ImageView ivEmptyPic;
    private ProgressBar pbEmptyLoad;

    /**
     * Receives close-icon and overlay-reload clicks. It may stay null, and then those clicks do
     * nothing.
     */
    private OnAcitonListener onAcitonListener;

    // 加载状态  0 闲置状态 或成功状态   1 加载中   2 加载失败
    private int loadState = 0;

    /**
     * The WebView currently shown in the content frame. It is null until setAdapter runs, so back
     * and refresh clicks before then are ignored.
     */
    private WebView mWebView;
    /**
     * A value of 1 hides the title bar when the view is built; any other value leaves it shown.
     */
    private int isHideBar;
    /**
     * Read only inside setAdapter, so setIsEmptyView must be called before setAdapter to have any
     * effect.
     */
    private boolean isEmptyView = true;

    /**
     * Set only by setAdapter(BnWebView). Its non-null value is what lets addWebLoadListener
     * subscribe to load events.
     */
    private BnWebView bnWebView;

    // 是否隐藏导航栏  默认0显示，1隐藏
    public BnBarWebView(Context context) {
        this(context, 0);
    }

    public BnBarWebView(Context context, int isHideBar) {
        this.context = context;
        this.isHideBar = isHideBar;
        // Inflation runs in the constructor, so every view field is looked up before any public
        // method can be called.
        init();
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        // Inflated with no parent. The caller of getContentView must attach it, and the root gets
        // no layout params from a container.
        barWebView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.layout.yh_barwebview), null);
        rlTitle = (RelativeLayout) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_rl_title));
        flContent = (FrameLayout) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_fl_content));
        ivBack = (ImageView) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_iv_back));
        ivClose = (ImageView) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_iv_close));
        ivRefresh = (ImageView) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_iv_update));
        tvTitle = (TextView) barWebView.findViewById(UIManager.getID(context, BnR.id.yh_tv_title));

        // The overlay is also inflated detached and is added to flContent only later, in
        // addEmptyView.
        emptyView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.layout.bn_web_emptyview), null);
        tvEmptyHide = (TextView) emptyView.findViewById(UIManager.getID(context, BnR.id.yh_tv_empty_hide));
        tvEmptyReload = (TextView) emptyView.findViewById(UIManager.getID(context, BnR.id.yh_tv_empty_reload));
        ivEmptyPic = (ImageView) emptyView.findViewById(UIManager.getID(context, BnR.id.yh_iv_empty_pic));
        pbEmptyLoad = (ProgressBar) emptyView.findViewById(UIManager.getID(context, BnR.id.yh_pb_empty_load));

        if (isHideBar == 1) {
            rlTitle.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onAcitonListener != null) {
                    onAcitonListener.close();
                }
            }
        });
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mWebView != null) {
                    mWebView.goBack();
                }
            }
        });
        // The overlay's reload goes to the listener instead of reloading mWebView, so the owner
        // chooses what to load. The refresh icon above reloads the current page directly.
        tvEmptyReload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onAcitonListener != null) {
                    onAcitonListener.reload();
                }
            }
        });
    }

    public void setAdapter(WebView webView) {
        mWebView = webView;
        // Match-parent params make the WebView fill the frame, whatever params it had before.
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Clearing the frame first also detaches the overlay added by an earlier setAdapter call,
        // so addEmptyView can add it again while it has no parent.
        flContent.removeAllViews();
        flContent.addView(mWebView);
        addEmptyView();
    }

    public void setAdapter(BnWebView webView) {
        bnWebView = webView;
        // The inner WebView is what gets placed and controlled; the wrapper is kept for its load
        // events.
        mWebView = bnWebView.getWebView();
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        flContent.removeAllViews();
        flContent.addView(mWebView);
        addEmptyView();
    }

    private void addEmptyView() {
        if (isEmptyView) {
            emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Added after the WebView, so in the FrameLayout it sits on top and covers the page
            // while visible.
            flContent.addView(emptyView);
            // Starts hidden; only load events make it visible.
            emptyView.setVisibility(View.GONE);
            addWebLoadListener();
        }
    }

    private void addWebLoadListener() {

        // With a plain WebView adapter and no earlier BnWebView, bnWebView is null and no listener
        // is set, so the overlay stays hidden.
        if (bnWebView != null && mWebView != null) {

            bnWebView.setOnProgressListener(new BnWebView.OnProgressListener() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Each new page resets the state to loading, which also clears an earlier
                    // failure.
                    loadState = 1;
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyLoad();
                    // 加载前，去掉已有的标题
                    if (bnWebView != null && bnWebView.getWebView().getTitle() != null) {
                        tvTitle.setText("");
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // A failure reported earlier in this load keeps the error overlay. Otherwise
                    // the state returns to idle and the page title fills the bar, but the overlay
                    // is hidden only in onPageRealFinish.
                    if (loadState != 2) {
                        loadState = 0;

                        if (bnWebView != null && bnWebView.getWebView().getTitle() != null) {
                            tvTitle.setText(bnWebView.getWebView().getTitle());
                        }
                    }
                }

                @Override
                public void onPageRealFinish(WebView view) {
                    // Same guard as in onPageFinished, so later progress reports do not hide an
                    // error screen.
                    if (loadState != 2) {
                        loadState = 0;
                        emptyView.setVisibility(View.GONE);

                        if (bnWebView != null && bnWebView.getWebView().getTitle() != null) {
                            tvTitle.setText(bnWebView.getWebView().getTitle());
                        }
                    }
                }

                @Override
                public void onPageError(WebView view) {
                    // State 2 stops both finish callbacks from hiding the overlay until the next
                    // onPageStarted.
                    loadState = 2;
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyError();
                }

                @Override
                public void onPageTimeOut() {
                    // A timeout is shown exactly like a load error.
                    loadState = 2;
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyError();
                }
            });

        }

    }

    /**
     * Loading layout: the message text and spinner are shown, and the picture and reload button
     * are hidden. showEmptyError shows the opposite set.
     */
    public void showEmptyLoad() {
        tvEmptyHide.setText(UIManager.getText(BnR.string.bn_web_loading_now));
        tvEmptyReload.setVisibility(View.GONE);
        ivEmptyPic.setVisibility(View.GONE);
        pbEmptyLoad.setVisibility(View.VISIBLE);
    }

    public void showEmptyError() {
        tvEmptyHide.setText(UIManager.getText(BnR.string.bn_web_loading_error));
        tvEmptyReload.setVisibility(View.VISIBLE);
        ivEmptyPic.setVisibility(View.VISIBLE);
        pbEmptyLoad.setVisibility(View.GONE);
    }

    public View getContentView() {
        return barWebView;
    }

    public void setBarState(boolean visible) {
        // A view field may be null if the layout lacks its id, so each of these visibility setters
        // returns quietly in that case.
        if (rlTitle == null) {
            return;
        }
        rlTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackState(boolean visible) {
        if (ivBack == null) {
            return;
        }
        ivBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleState(boolean visible) {
        if (tvTitle == null) {
            return;
        }
        tvTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setUpdateState(boolean visible) {
        if (ivRefresh == null) {
            return;
        }
        ivRefresh.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCloseState(boolean visible) {
        if (ivClose == null) {
            return;
        }
        ivClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIsEmptyView(boolean isEmptyView) {
        this.isEmptyView = isEmptyView;
    }

    public void setTitle(String title) {
        // Unlike the visibility setters, this has no null check. When a BnWebView is attached, the
        // next page's load events replace this text.
        tvTitle.setText(title);
    }


    public void setOnAcitonListener(OnAcitonListener onAcitonListener) {
        this.onAcitonListener = onAcitonListener;
    }

    /**
     * Callbacks for the two actions this view does not handle itself: closing the host and
     * reloading after a failure.
     */
    public interface OnAcitonListener {

        void close();

        void reload();
    }


}
