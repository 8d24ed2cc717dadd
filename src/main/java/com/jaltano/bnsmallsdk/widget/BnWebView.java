package com.jaltano.bnsmallsdk.widget;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.webview.BnOnProgressListener;
import com.jaltano.bnsmallsdk.widget.webview.BnWebChromeClient;
import com.jaltano.bnsmallsdk.widget.webview.BnWebExternalIntercept;
import com.jaltano.bnsmallsdk.widget.webview.BnWebFileChoseListener;
import com.jaltano.bnsmallsdk.widget.webview.BnWebHttpIntercept;
import com.jaltano.bnsmallsdk.widget.webview.BnWebIntercept;
import com.jaltano.bnsmallsdk.widget.webview.BnWebOtherIntercept;
import com.jaltano.bnsmallsdk.widget.webview.BnWebViewClient;

import java.net.URLDecoder;
import java.util.List;

/**
 * Wraps a plain WebView and its settings. It receives every client callback (custom intercepts,
 * external, http, tel, other, progress, file choosing) and forwards them to optional listeners set
 * by the owner. Each listener may be null and is checked before use.
 */
public class BnWebView implements
        BnWebIntercept, BnWebExternalIntercept, BnWebHttpIntercept, BnOnProgressListener, BnWebOtherIntercept, BnWebFileChoseListener {

    /** 上下文 */
    private Context context;

    /** 当使用Fragment加载时提供 */
    private Fragment fragment;

    private WebView mWebView;

    private WebSettings mWebSettings;

    private BnWebViewClient bnWebViewClient;

    private OnBnInterceptListener onBnInterceptListener;
    private OnExternalInterceptListener onExternalInterceptListener;
    private OnHttpInterceptListener onHttpInterceptListener;
    private OnProgressListener onProgressListener;
    private OnInterceptLifeListener onInterceptLifeListener;
    private OnFileChoseListener onFileChoseListener;

    private boolean isTimeOut;
    /**
     * Milliseconds. Zero or less disables the load timer.
     */
    private int timeOut = 15*1000;
    /**
     * 0 idle, 1 loading (set on page start), 2 error. The timer acts only while this is still 1.
     */
    private int loadState = 0;
    private Handler timeHandler;
    /**
     * Runs timeOut ms after the latest page start. If that load is still running, it marks the
     * timeout and stops the load.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if(loadState == 1){
                loadTimeOut();
            }
        }
    };

    public BnWebView(Context context){
        this.context = context;
        init();
    }

    public void setFragment(Fragment fragment){
        this.fragment = fragment;
    }

    private void init(){
        initView();
        initSetting();
    }

    private void initView(){
        mWebView = new WebView(context);
    }

    private void initSetting(){
        //设置支持JavaScript
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        //标识
        String userAgentString = mWebSettings.getUserAgentString() + " f23ed13e";
        mWebSettings.setUserAgentString(userAgentString);
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        //设置布局方式
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //使用WideViewport
        mWebSettings.setUseWideViewPort(true);
        //允许读取文件
        mWebSettings.setAllowFileAccess(true);

        //设置监听
        bnWebViewClient = new BnWebViewClient(context);
        // This object is registered for every client callback, so the overrides below receive
        // them. cancelAllListener undoes exactly these five.
        bnWebViewClient.setBnWebIntercept(this);
        bnWebViewClient.setBnWebExternalIntercept(this);
        bnWebViewClient.setBnWebHttpIntercept(this);
        bnWebViewClient.setBnOnProgressListener(this);
        bnWebViewClient.setBnWebOtherIntercept(this);

        // The chrome client feeds file choosing and progress back here. cancelAllListener does not
        // detach it.
        BnWebChromeClient bnWebChromeClient = new BnWebChromeClient();
        bnWebChromeClient.setBnWebFileChoseListener(this);
        bnWebChromeClient.setBnOnProgressListener(this);

        mWebView.setWebViewClient(bnWebViewClient);
        mWebView.setWebChromeClient(bnWebChromeClient);
    }

    public void setScrollShow(boolean show){
        if(!show){
            mWebView.setVerticalScrollBarEnabled(false);//可滚动，不显示纵向滑动条
            mWebView.setHorizontalScrollBarEnabled(false);//可滚动，不显示横向滑动条
        }
    }

    public void loadData(String data){
        if(mWebView != null){
            // A null base URL loads the string as UTF-8 HTML with no origin.
            mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void externalInterceptResult(String type, String data) {
        SmallLog.show("webview", "intercept external: " + type + "   " + data);
        // Only "weixin" is acted on. Any other type is logged and dropped.
        switch (type){
            case "weixin":
                interceptFromWx(data);
                break;
        }
    }

    @Override
    public boolean httpInterceptResult(String data) {
        SmallLog.show("webview", "intercept http: " + data);
        interceptFromHttp(data);
        // Always returns false after forwarding to the http listener.
        return false;
    }

    @Override
    public void httpFileEndResult(String data) {
        SmallLog.show("webview", "intercept file: " + data);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            if(fragment == null){
                context.startActivity(intent);
            } else {
                fragment.startActivity(intent);
            }
        } catch (Exception e){
            SmallLog.show("webview", "intercept file and into app error: " + e.getMessage());
        }
    }

    @Override
    public void interceptResult(String[] result) {
        SmallLog.show("webview", "intercept bn: " + result[1]);
        switch (result[1]) {
            case "pclose":
                interceptFromClose(result);
                break;
            case "go":
                interceptFromGo(result);
                break;
            case "fly":
                interceptFromFly(result);
                break;
            case "chgpwd":
                interceptFromChgpwd(result);
                break;
            case "copy":
                interceptFromCopy(result);
                break;
            case "wftmini":
                interceptFromWxMini(result);
                break;
            case "login":
                interceptFromLogin(result);
                break;
        }
    }

    protected void interceptFromWxMini(String[] result){
        if(onBnInterceptListener != null){
            onBnInterceptListener.interceptFromWxMini(result);
        }
    }

    /**
     * No argument maps to type 0, and "1" or "2" map to 1 or 2. Any other value is ignored without
     * calling the listener.
     */
    protected void interceptFromClose(String[] result){
        if(onBnInterceptListener == null){
            return;
        }
        if(result.length <= 2){
            onBnInterceptListener.interceptClos(0);
        } else {
            if(result[2].equals("1")){
                onBnInterceptListener.interceptClos(1);
            }else if(result[2].equals("2")){
                onBnInterceptListener.interceptClos(2);
            }
        }
    }

    /**
     * Three entries means url only and four adds a referer. Any other length is ignored.
     */
    protected void interceptFromGo(String[] result){
        if(onBnInterceptListener == null){
            return;
        }
        if(result.length == 3){
            onBnInterceptListener.interceptGo(result[2], null);
        } else if(result.length == 4){
            onBnInterceptListener.interceptGo(result[2], result[3]);
        }
    }

    protected void interceptFromFly(String[] result){
        if(result.length > 2){
            try {
                String url = URLDecoder.decode(result[2], "utf-8");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if(fragment == null){
                    context.startActivity(intent);
                } else {
                    fragment.startActivity(intent);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    protected void interceptFromChgpwd(String[] result){
        if(onBnInterceptListener == null){
            return;
        }
        if(result.length > 2){
            onBnInterceptListener.interceptChgpwd(result[2]);
        }
    }

    /**
     * The success toast shows whenever decoding succeeds, even if the clipboard or clip was
     * unavailable.
     */
    protected void interceptFromCopy(String[] result){
        if(result.length > 2){
            try {
                String copyMsg = URLDecoder.decode(result[2], "utf-8");

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", copyMsg);
                if (clipData != null&&clipboard!=null) {
                    clipboard.setPrimaryClip(clipData);
                }
                ToastUtils.show(UIManager.getText(BnR.string.bn_copy_success));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    protected void interceptFromWx(String url){
        // The pre-launch hook runs only when the client is installed. With a fragment, the launch
        // needs it attached and uses request code 51, so the result comes back to that fragment.
        // An unattached fragment means nothing happens.
        if(isWxClientAvailable(context)){
            if(onInterceptLifeListener != null){
                onInterceptLifeListener.beforeActivon("weixin");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if(fragment == null){
                context.startActivity(intent);
            } else {
                if(fragment.isAdded()){
                    fragment.startActivityForResult(intent, 51);
                }
            }
        } else {
            ToastUtils.show("请检查是否已安装微信APP");
        }
    }

    protected void interceptFromLogin(String[] result){
        if(onBnInterceptListener == null){
            return;
        }
        if(result.length > 2){
            onBnInterceptListener.interceptLogin(result[2]);
        }
    }

    private boolean isWxClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans all installed packages for an exact package-name match. A null list counts as not
        // installed.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void interceptFromHttp(String data){
        if(onHttpInterceptListener != null){
            onHttpInterceptListener.interceptHttp(data);
        }
    }

    public void setOnBnInterceptListener(OnBnInterceptListener onBnInterceptListener){
        this.onBnInterceptListener = onBnInterceptListener;
    }

    public void setOnExternalInterceptListener(OnExternalInterceptListener onExternalInterceptListener) {
        this.onExternalInterceptListener = onExternalInterceptListener;
    }

    public void setOnHttpInterceptListener(OnHttpInterceptListener onHttpInterceptListener) {
        this.onHttpInterceptListener = onHttpInterceptListener;
    }

    public void setOnInterceptLifeListener(OnInterceptLifeListener onInterceptLifeListener) {
        this.onInterceptLifeListener = onInterceptLifeListener;
    }


    public void setOnFileChoseListener(OnFileChoseListener onFileChoseListener){
        this.onFileChoseListener = onFileChoseListener;
    }

    public interface OnBnInterceptListener {
        void interceptFromWxMini(String[] results);
        void interceptClos(int type);
        void interceptChgpwd(String pwd);
        void interceptGo(String url, String referer);
        void interceptLogin(String token);
    }

    public interface OnExternalInterceptListener{
    }

    public interface OnHttpInterceptListener{
        void interceptHttp(String data);
    }

    public interface OnInterceptLifeListener {
        void beforeActivon(String appName);
    }

    public interface OnProgressListener {
        void onPageStarted(WebView view, String url, Bitmap loadedImage);
        void onPageFinished(WebView view, String url);
        void onPageRealFinish(WebView view);
        void onPageError(WebView view);
        void onPageTimeOut();
    }

    public interface OnFileChoseListener {
        void getFile(ValueCallback valueCallback);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap loadedImage) {
        // Every page start restarts the timer. A pending run is removed before the new one is
        // posted, so only the latest start counts. Posting to the main looper keeps the runnable
        // on the UI thread.
        loadState = 1;
        if(timeOut > 0){
            if(timeHandler == null){
                timeHandler = new Handler(Looper.getMainLooper());
            }
            timeHandler.removeCallbacks(timeRunnable);
            timeHandler.postDelayed(timeRunnable, timeOut);
        }
        if(onProgressListener != null){
            onProgressListener.onPageStarted(view, url, loadedImage);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(onProgressListener != null){
            onProgressListener.onPageFinished(view, url);
        }
    }

    private void loadTimeOut(){
        isTimeOut = true;
        // Only ends the load. The timeout is reported when onPageRealFinish next runs with
        // isTimeOut set.
        mWebView.stopLoading();
    }

    @Override
    public void onPageRealFinish(WebView view) {
        // A real-finish with no load in progress is ignored, so each start is reported at most
        // once. After an error (state 2) it still reports.
        if(loadState == 0){
            return;
        }
        loadState = 0;
        if(onProgressListener != null){
            // On timeout the timer has already fired, so only the success path cancels it. Without
            // a progress listener the timer stays posted, but the runnable does nothing once
            // loadState is 0.
            if(!isTimeOut){
                onProgressListener.onPageRealFinish(view);
                if(timeHandler != null){
                    timeHandler.removeCallbacks(timeRunnable);
                }
            } else {
                onProgressListener.onPageTimeOut();
            }
        }
        isTimeOut = false;
    }

    @Override
    public void onPageError(WebView view) {
        // The timer is not cancelled here. Its runnable does nothing once loadState is no longer
        // 1.
        loadState = 2;
        if(onProgressListener != null){
            onProgressListener.onPageError(view);
        }
        isTimeOut = false;
    }

    @Override
    public void telInterceptResult(String url) {
        SmallLog.show("webview", "intercept tel: " + url);
        // DIAL opens the dialer with the number filled in and does not place the call. A launch
        // failure is logged and dropped.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        try {
            if(fragment == null){
                context.startActivity(intent);
            } else {
                fragment.startActivity(intent);
            }
        } catch (Exception e){
            SmallLog.show("webview", "intercept tel and into app error: " + e.getMessage());
        }
    }

    @Override
    public void otherInterceptResult(String url) {
        SmallLog.show("webview", "intercept other: " + url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if(fragment == null){
                context.startActivity(intent);
            } else {
                fragment.startActivity(intent);
            }
        } catch (Exception e){
            SmallLog.show("webview", "intercept other and into app error: " + e.getMessage());
        }
    }

    @Override
    public void getFile(ValueCallback valueCallback) {
        if(onFileChoseListener != null){
            onFileChoseListener.getFile(valueCallback);
        }
    }

    /**
     * Detaches only the web client callbacks. The chrome client still reaches this object, and
     * listeners set here stay in place.
     */
    public void cancelAllListener(){
        bnWebViewClient.setBnWebIntercept(null);
        bnWebViewClient.setBnWebExternalIntercept(null);
        bnWebViewClient.setBnWebHttpIntercept(null);
        bnWebViewClient.setBnOnProgressListener(null);
        bnWebViewClient.setBnWebOtherIntercept(null);
    }

    public void setOnProgressListener(OnProgressListener onProgressListener){
        this.onProgressListener = onProgressListener;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Takes effect from the next page start. Zero or less disables the timer.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

}
