/*
 * Shows a full-screen dialog that hosts a BnWebView, loads a payment page and turns the page's
 * outcome into one callback. The caller sets the url with setData and a listener with
 * setOnPayDialogResult before the dialog initialises. init then builds the view, resets the retry
 * counter and loads the page. The back key, the back button and the web view callbacks (close
 * intercepts, mini-program launches, load errors and timeouts) all write the shared resultCode
 * field. onDismiss maps that field to a PAY_ constant for the listener. Extra web views opened
 * through interceptGo are tracked so they can be destroyed on dismiss.
 */
package com.jaltano.bnsmallsdk.buy;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BnWebPayDialogFragment extends BaseDialogFragment implements BnWebView.OnBnInterceptListener, BnWebView.OnInterceptLifeListener, BnWebView.OnHttpInterceptListener, BnWebView.OnFileChoseListener {

    private OnPayDialogResult onPayDialogResult;
    /**
     * Web views created by interceptGo; they are never attached to the layout and are destroyed in
     * onDismiss.
     */
    private List<BnWebView> goWebViews = new ArrayList<>();

    /**
     * These are the codes handed to the listener, not the values stored in resultCode: onDismiss
     * maps stored 0 to 1, 1 to 2 and 2 to 4.
     */
    public static final int PAY_CANCEL = 1; //支付取消
    public static final int PAY_SUCCESS = 2; //支付成功
    public static final int PAY_ERROR = 4; //支付失败
    private int resultCode = -1; //0取消 1成功 2失败 -1未得到结果


    private ImageView ivBack;
    private ImageView ivClose;
    private BnWebView bnWebView;
    private FrameLayout flContent;
    private RelativeLayout rlTitle;
    private TextView tvTitle;
    private ImageView ivRefresh;
    private String url;
    /**
     * Counts reloads after an error or timeout on the main url; 0 allows one retry, and any later
     * failure closes with resultCode 2.
     */
    private int times;
    private int intentWxState = 0;
    private String showNav = "0";


    /**
     * The Bundle stays empty because the url arrives through setData, not through arguments.
     */
    public static BnWebPayDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        BnWebPayDialogFragment dialog = new BnWebPayDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    private void showLog(String txt) {
        SmallLog.show("BnWebPayDialogFragment", txt);
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.yh_barwebview);
    }

    @Override
    protected int getStyleId() {
        return -1;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN records a cancel, so one press is not handled twice;
                    // returning false lets the dialog's normal back handling still run.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        resultCode = 0;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void init() {
        super.init();
        // Order matters: loadUrl uses the bnWebView that initView creates, and reads the url that
        // setData must have set before this point.
        initView();
        initData();
        loadUrl();
    }

    private void initView() {
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        rlTitle = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_rl_title));
        flContent = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_fl_content));
        ivBack = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_iv_back));
        ivClose = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_iv_close));
        ivRefresh = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_iv_update));
        tvTitle = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.yh_tv_title));
        // The close button, refresh button and title bar start hidden; the title bar can only
        // reappear through showTitleLayout.
        ivClose.setVisibility(View.GONE); //全部写死
        ivRefresh.setVisibility(View.GONE);//全部写死
        rlTitle.setVisibility(View.GONE); //全部写死
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button stores a cancel only once the main web view exists.
                if (bnWebView != null) {
                    resultCode = 0;
                    onClose();
                }
            }
        });
        // The main web view receives every listener this class implements, while interceptGo views
        // get only the intercept listener.
        bnWebView = new BnWebView(getActivity());
        bnWebView.setFragment(this);
        bnWebView.setOnBnInterceptListener(this);
        bnWebView.setOnInterceptLifeListener(this);
        bnWebView.setOnHttpInterceptListener(this);
        bnWebView.setOnFileChoseListener(this);
        // Passed to BnWebView, which reports an overrun through onPageTimeOut in the progress
        // listener below.
        bnWebView.setTimeOut(20000);
        bnWebView.getWebView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flContent.addView(bnWebView.getWebView());
    }

    private void initData() {
        times = 0;
    }

    public void setData(String url) {
        this.url = url;
    }

    public void loadUrl() {
        try {
            // A fresh progress listener is set on each call, including each retry, so only the
            // latest one receives callbacks.
            bnWebView.setOnProgressListener(new BnWebView.OnProgressListener() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showLog("this progress is start " + times);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    showLog("this progress is finish " + times);
                }

                @Override
                public void onPageRealFinish(WebView view) {
                    showLog("this progress is realfinish " + times + "   " + view.getUrl());
                    // The flag is reset after the title slides in, so later page finishes do not
                    // replay the animation.
                    if ("1".equals(showNav)) {
                        showTitleLayout();
                        showNav = "0";
                    }
                }

                @Override
                public void onPageError(WebView view) {
                    String decodedUrl;
                    // The raw url is kept if decoding throws, so the comparison below still has a
                    // value to work with.
                    decodedUrl = view.getUrl();
                    try {
                        decodedUrl = URLDecoder.decode(view.getUrl(), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showLog("this progress is error: " + times + "   the url is: " + decodedUrl + " the base url is:" + url);
                    // Only a failure of the main url leads to a retry or a close; errors in other
                    // pages or resources just show a toast and leave the dialog open.
                    if (url != null && url.equals(decodedUrl)) {
                        //当前链接加载出错  刷新一遍
                        if (times == 0) {
                            loadUrl();
                            times++;
                        } else {
                            resultCode = 2;
                            ToastUtils.show("页面加载失败");
                            onClose();
                        }
                    } else {
                        ToastUtils.show("页面加载失败");
                    }
                }

                @Override
                public void onPageTimeOut() { //超时处理
                    showLog("this progress is timeout " + times);
                    // Same one-retry rule as onPageError, but with no check of which url timed
                    // out.
                    if (times == 0) {
                        loadUrl();
                        times++;
                    } else {
                        resultCode = 2;
                        ToastUtils.show("页面加载超时");
                        onClose();
                    }
                }
            });
            bnWebView.getWebView().loadUrl(url);
        } catch (Exception e) {
            showLog("loadUrl error: " + e.toString());
            e.printStackTrace();
            onClose();
        }
    }

    public void setOnPayDialogResult(OnPayDialogResult onPayDialogResult) {
        this.onPayDialogResult = onPayDialogResult;
    }

    //------------------接口拦截回调---------------------------------------------

    @Override
    public void interceptClos(int result) {
        showLog("intercept the pay result is " + result);
        // The value is stored unchanged, so onDismiss reports only 0, 1, 2 or -1; any other value
        // closes the dialog without calling the listener.
        this.resultCode = result;
        onClose();
    }

    @Override
    public void interceptChgpwd(String result) {

    }

    @Override
    public void beforeActivon(String url) {

    }


    @Override
    public void interceptGo(String url, String referer) {
        BnWebView bnWebView = new BnWebView(getActivity());
        bnWebView.setOnBnInterceptListener(this);
        // A view with an empty url is still added to the list, and decode failures are swallowed,
        // so nothing loads but the view is still destroyed on dismiss.
        bnWebView.setScrollShow(false);
        goWebViews.add(bnWebView);
        if (TextUtils.isEmpty(referer)) { //referer为空
            if (!TextUtils.isEmpty(url)) {
                try {
                    bnWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else { //referer不为空
            if (!TextUtils.isEmpty(url)) {
                try {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    // Both the url and the referer arrive URL-encoded and are decoded as UTF-8
                    // before use; the referer goes out as a Referer request header.
                    extraHeaders.put("Referer", URLDecoder.decode(referer, "UTF-8"));
                    bnWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"), extraHeaders);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void interceptLogin(String result) {

    }

    @Override
    public void interceptFromWxMini(String[] result) {
        // Indices 2, 3 and 4 are read below, so at least five entries are needed; entries 0 and 1
        // are not used here.
        if (result.length < 5) { //参数不全
            showLog("get results size is have empty");
            return;
        } else {
            //参数全，判断是否存在WXEntryActivity
            boolean isWxExist = true;
            try {
                // The host app's WXEntryActivity is looked up by reflection; if the class is
                // missing, the code below records a failure and closes.
                String wxAppPath = getActivity().getPackageName() + ".wxapi.WXEntryActivity";
                showLog("WXEntryActivity path: " + wxAppPath);
                Class.forName(wxAppPath);
            } catch (Exception e) {
                e.printStackTrace();
                isWxExist = false;
                showLog("can not find WXEntryActivity");
            }
            if (isWxExist) {
                ContentResolver cr = getActivity().getContentResolver();
                final String contentUrlBase64 = "Y29udGVudDovL2NvbS50ZW5jZW50Lm1tLnNkay5jb21tLnByb3ZpZGVyL2xhdW5jaFdYTWluaXByb2dyYW0=";
                // The provider address is stored Base64-encoded and decoded at runtime before
                // parsing.
                final String uriStr = new String(Base64.decode(contentUrlBase64.getBytes(), Base64.DEFAULT)); //解码，得到真实地址
                Uri uri = Uri.parse(uriStr);
                String wxAppId = result[2];
                String miAppId = result[3];
                // For example, a result[4] of "abc" gives
                // pages/payment/result?tokenid=abc&isBack=1.
                String miPath = "pages/payment/result?tokenid=" + result[4] + "&isBack=1";
                String[] selectAttrs = new String[]{wxAppId, miAppId, miPath, "0"};
                // The query itself is the action: its cursor is closed unread, and the dialog
                // stays open with resultCode unchanged.
                Cursor cursor = cr.query(uri, null, null, selectAttrs, null);
                if (cursor != null) {
                    cursor.close();
                }
                return;
            } else {
                resultCode = 2;
                onClose();
                return;
            }
        }
    }

    @Override
    public void interceptHttp(String url) {

    }

    @Override
    public void getFile(ValueCallback callback) {

    }

    private void showTitleLayout() {
        // The Y delta goes from 1 to 0 relative to the view's own height, so the title bar slides
        // up into place from one height below over 500 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        rlTitle.startAnimation(animation);
        rlTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onPayDialogResult != null) {
            // Stored -1 means no outcome arrived; it is reported as PAY_CANCEL with an empty
            // message and no toast.
            if (resultCode == 0) { //取消
                onPayDialogResult.onResult(PAY_CANCEL, "取消支付");
                ToastUtils.show("取消支付");
            } else if (resultCode == 1) { //成功
                onPayDialogResult.onResult(PAY_SUCCESS, "支付成功");
                ToastUtils.show("支付成功");
            } else if (resultCode == 2) {
                onPayDialogResult.onResult(PAY_ERROR, "支付失败");
                ToastUtils.show("支付失败");
            } else if (resultCode == -1) { //未得到结果
                onPayDialogResult.onResult(PAY_CANCEL, "");
            }
        } else {
            showLog("the onPayDialogResult is null");
            ToastUtils.show("支付异常");
        }
        // Listeners of the main view are cancelled so late page callbacks cannot reach a dismissed
        // dialog; the interceptGo views are destroyed outright.
        bnWebView.cancelAllListener();
        for (BnWebView goWebView : goWebViews) {
            goWebView.getWebView().destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface OnPayDialogResult {
        /**
         * result is one of the PAY_ constants, and message may be empty when no outcome arrived.
         */
        void onResult(int result, String message);
    }
}
