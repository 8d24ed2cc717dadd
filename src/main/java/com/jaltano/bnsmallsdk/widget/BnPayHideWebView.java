package com.jaltano.bnsmallsdk.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a payment flow off screen: one main BnWebView plus extra hidden views created by "go"
 * intercepts. This object listens to all of them, and close() detaches them all.
 */
public class BnPayHideWebView implements BnWebView.OnBnInterceptListener{

    private BnWebView bnWebView;

    private List<BnWebView> hideWebViews = new ArrayList<>();

    private void showLog(String msg){
        SmallLog.show("BnPayHideWebView", msg);
    }

    /**
     * Shared by error and timeout handling and never reset, so this object makes at most one
     * automatic reload in its lifetime.
     */
    private int times;

    private Context context;

    public void init(Context context){
        this.context = context;
        bnWebView = new BnWebView(context);
        bnWebView.setOnBnInterceptListener(this);
        // 20 s, overriding BnWebView's 15 s default. A page still loading after that is stopped
        // and reported through onPageTimeOut.
        bnWebView.setTimeOut(20*1000);
    }

    /**
     * Needs init() first, otherwise bnWebView is null and nothing loads. Each call installs a new
     * progress listener, which is how the retry below re-arms it for the same url.
     */
    public void loadUrl(final String url){
        try {
            if(bnWebView != null){
                bnWebView.setOnProgressListener(new BnWebView.OnProgressListener() {
                    @Override
                    public void onPageStarted(WebView view, String webUrl, Bitmap loadedImage) {
                        showLog("this progress is start " + times);
                    }

                    @Override
                    public void onPageFinished(WebView view, String webUrl) {
                        showLog("this progress is finish " + times);
                    }

                    @Override
                    public void onPageRealFinish(WebView view) {
                        showLog("this progress is realfinish " + times + "   " + view.getUrl());
                    }

                    @Override
                    public void onPageError(WebView view) {
                        String thisUrl = view.getUrl();
                        try{
                            // The view URL is decoded before comparing it with url. Only an error
                            // on the page this call loaded leads to a retry or close; errors on
                            // other pages only show a toast.
                            thisUrl = URLDecoder.decode(view.getUrl(), "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showLog("this progress is error: " + times + "   the url is: " + thisUrl + " the base url is:" + url);
                        if(url != null && url.equals(thisUrl)){
                            //第一次重新加载
                            if(times == 0){
                                // The reload is queued before times is incremented. Any later
                                // error or timeout on this url then takes the close branch.
                                loadUrl(url);
                                times++;
                            } else {
                                ToastUtils.show("页面加载失败");
                                close();
                            }
                        } else {
                            ToastUtils.show("页面加载失败");
                        }

                    }

                    @Override
                    public void onPageTimeOut() {
                        showLog("this progress is timeout " + times);
                        //第一次重新加载
                        if(times == 0){
                            loadUrl(url);
                            times++;
                        } else {
                            ToastUtils.show("页面加载超时");
                            close();
                        }

                    }

                });
                bnWebView.getWebView().loadUrl(url);
            }
        } catch (Exception e){
            e.printStackTrace();
            // A failure while starting the load detaches every view instead of leaving a
            // half-started flow.
            close();
        }

    }

    @Override
    public void interceptClos(int type) {
        showLog("intercept the pay result is " + type);
        close();
    }

    @Override
    public void interceptGo(String url, String referer) {
        // Each "go" makes a new hidden view that reports to this same listener, so intercepts
        // raised inside it are handled here too. It is kept in hideWebViews so close() can destroy
        // it.
        BnWebView hideWebView=new BnWebView(context);
        hideWebView.setOnBnInterceptListener(this);
        hideWebView.setScrollShow(false);
        hideWebViews.add(hideWebView);
        // Both referer and url arrive URL-encoded. The Referer header is sent only when referer is
        // non-empty. An empty url loads nothing, but the view is still kept until close().
        if (!TextUtils.isEmpty(referer)){
            if (!TextUtils.isEmpty(url)){
                try{
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", URLDecoder.decode(referer,"UTF-8"));
                    hideWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"), extraHeaders);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else {
            if (!TextUtils.isEmpty(url)){
                try{
                    hideWebView.getWebView().loadUrl(URLDecoder.decode(url, "UTF-8"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void interceptChgpwd(String pwd) {

    }

    @Override
    public void interceptFromWxMini(String[] results) {
        // Indices 2, 3 and 4 are read below, so at least five entries are required.
        if(results.length < 5){
            showLog("get results size is have empty");
            return;
        }

        boolean hasWxEntryActivity = false;
        try {
            String wxEntryActivityName = context.getPackageName() + ".wxapi.WXEntryActivity";
            showLog("WXEntryActivity path: " + wxEntryActivityName);
            // Only checks that the host app contains a class named
            // <package>.wxapi.WXEntryActivity. Without it the flow closes instead of continuing.
            Class.forName(wxEntryActivityName);
            hasWxEntryActivity = true;
        } catch (Exception e) {
            e.printStackTrace();
            showLog("can not find WXEntryActivity");
        }

        if(!hasWxEntryActivity){
            close();
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        String uriStr = "Y29udGVudDovL2NvbS50ZW5jZW50Lm1tLnNkay5jb21tLnByb3ZpZGVyL2xhdW5jaFdYTWluaXByb2dyYW0=";
        String newStr = new String(Base64.decode(uriStr.getBytes(), Base64.DEFAULT));
        Uri uri = Uri.parse(newStr);

        String wxAppId = results[2];
        String miniProgramId = results[3];
        String payPath = "pages/payment/result?tokenid="+ results[4] +"&isBack=1";
        String miniProgramType = "0";

        String[] args = new String[]{wxAppId, miniProgramId, payPath, miniProgramType};
        // The four values go in as selectionArgs. The returned cursor is closed without being
        // read.
        Cursor cursor = resolver.query(uri, null, null, args, null);
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void interceptLogin(String token) {

    }

    /**
     * Can be called more than once. The main view is nulled after its listeners are detached, and
     * the hidden list is emptied, so a later loadUrl does nothing.
     */
    public void close(){
        try{
            if(bnWebView != null){
                bnWebView.cancelAllListener();
                bnWebView = null;
            }
            for (BnWebView hideWebView : hideWebViews) {
                hideWebView.cancelAllListener();
                hideWebView.getWebView().destroy();
            }
            hideWebViews.clear();
        } catch (Exception e){
            e.printStackTrace();
            showLog("close hide webview error " + e.getMessage());
        }

    }

}
