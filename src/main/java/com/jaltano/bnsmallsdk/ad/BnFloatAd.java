/*
 * Floating ad object. `create` pulls the ad unit id, ad info and cover URL out of a load entity
 * and checks them. It stores them with a fresh report entity, attaches itself to the load entity
 * and calls `onCreate`. The host reads `getPicUrl` for the cover and calls `click` on a tap, which
 * needs a callback set through `setOnShowCallback` beforehand. `click` branches on the ad's jump
 * type to start an APK download, open a full-screen web dialog or do nothing, then reports
 * AD_CLICK. Failures go through `showError` as AD_ERROR instead.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.BnAdDailyV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnVideoInfoEntity;
import com.jaltano.bnsmallsdk.small.download.BnDownloadHelper;
import com.jaltano.bnsmallsdk.small.download.BnDownloadManager;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.webview.BnFullscreenWebDialog;

import java.util.HashMap;

public class BnFloatAd {
    private String codeId;
    private BnVideoInfoEntity bnVideoInfoEntity;
    private String picUrl;
    /**
     * Report entity rebuilt by each successful create; stays null until then. showError writes the
     * failure code and message into its extra map.
     */
    private BnAdDailyV2Entity bnAdDailyV2Entity;
    private OnCreateCallback onCreateCallback;
    /**
     * Set through setOnShowCallback; click returns silently while this is null, and showError uses
     * it without checking.
     */
    private OnActionCallback onActionCallback;

    public void setOnShowCallback(OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }

    public interface OnActionCallback {
        void onResult(int what, String msg);
    }

    public interface OnCreateCallback {
        void onCreate(int what, String msg, BnLoadEntity bnLoadEntity);

        void onError(int what, String msg);
    }

    private void showLog(String value) {
        SmallLog.show("BnFloatAd", value);
    }

    /**
     * Returns without any callback when callback is null. A successful call replaces the values of
     * any earlier create and hands this object back through setBnAdObject before onCreate fires.
     */
    public void create(BnLoadEntity bnLoadEntity, OnCreateCallback callback) {
        if (callback == null) {
            return;
        }
        String tmpCodeId = null;
        String tmpPicUrl = null;
        BnVideoInfoEntity tmpVideoInfoEntity = null;
        // Reads run in the order id, info, cover. If the ad info is null, getCover throws after
        // the id was read, and the catch leaves the info null, so the check below still reports
        // 20012.
        try {
            if (bnLoadEntity != null) {
                if (bnLoadEntity.getAdObtainV2Entity() != null) {
                    tmpCodeId = bnLoadEntity.getAdObtainV2Entity().getAdunion_adid();
                    tmpVideoInfoEntity = bnLoadEntity.getAdObtainV2Entity().getBn_adinfo();
                    tmpPicUrl = bnLoadEntity.getAdObtainV2Entity().getBn_adinfo().getCover();
                }
            }
        } catch (Exception e) {
            showLog("loading pic get data error " + e.getMessage());
            e.printStackTrace();
        }

        // All three values are required. Fields are assigned only after this check, so a failed
        // create leaves the state of an earlier successful one in place.
        if (TextUtils.isEmpty(tmpCodeId) || tmpVideoInfoEntity == null || TextUtils.isEmpty(tmpPicUrl)) {
            callback.onError(20012, "获取参数失败");
            return;
        }

        codeId = tmpCodeId;
        bnVideoInfoEntity = tmpVideoInfoEntity;
        picUrl = tmpPicUrl;

        // A new report entity per create, so extra entries written by earlier showError calls are
        // not carried over.
        bnAdDailyV2Entity = new BnAdDailyV2Entity();
        bnAdDailyV2Entity.adpos_id = bnLoadEntity.getAdposId();
        if (bnLoadEntity.getAdObtainV2Entity() != null) {
            bnAdDailyV2Entity.adunion = bnLoadEntity.getAdObtainV2Entity().getAdunion_id();
            bnAdDailyV2Entity.type = bnLoadEntity.getAdObtainV2Entity().getType();
            bnAdDailyV2Entity.adunionad = bnLoadEntity.getAdObtainV2Entity().getAdunion_adid();
        }
        bnLoadEntity.setBnAdObject(this);
        callback.onCreate(BN_Constant.AD_LOAD, "悬浮广告创建成功", bnLoadEntity);
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * Each failure path reports through showError and returns before AD_CLICK. The jump URL is
     * either the APK download URL or the web page URL, depending on the jump type.
     */
    public void click(final Context context) {
        if (onActionCallback == null) {
            return;
        }

        if (bnVideoInfoEntity == null) {
            showError(20001, "获取广告数据失败");
            return;
        }

        String jumpType = bnVideoInfoEntity.getJump_type();
        final String jumpUrl = bnVideoInfoEntity.getJump_url();
        if (TextUtils.isEmpty(jumpType) || TextUtils.isEmpty(jumpUrl)) {
            showError(20001, "获取广告数据失败");
            return;
        }
        // Type "1" downloads an app, "2" opens a web page, "4" only reports the click; any other
        // non-empty type is an error 20002.
        if ("1".equals(jumpType)) {
            // Keyed by the jump URL, so tapping again while the same APK is still downloading
            // reports 20030 instead of starting a second download.
            if (BnDownloadManager.getInstance().isDownloading(jumpUrl)) {
                SmallLog.show("BnFloatAdManager", "show float error, the url is download now");
                showError(20030, "当前广告正在下载，请勿重复下载");
                return;
            }

            final String name = bnVideoInfoEntity.getApp_title();
            String iconUrl = bnVideoInfoEntity.getApp_icon();
            final String packName = bnVideoInfoEntity.getPackage_name();
            // The download starts inside the icon callback. A status other than 1 or a null bitmap
            // still downloads, just with a null icon passed to the notice.
            BnVideoModel.downloadPic(iconUrl, new OnDownloadPicCallback() {
                @Override
                public void result(int status, Bitmap bitmap) {
                    if (status != 1 || bitmap == null) {
                        downloadApk(context, jumpUrl, name, null, packName);
                        return;
                    }
                    downloadApk(context, jumpUrl, name, bitmap, packName);
                }
            });
        } else if ("2".equals(jumpType)) {
            showWebView(context, jumpUrl);
        } else if ("4".equals(jumpType)) {
            // type 4 needs no action besides reporting the click
        } else {
            showError(20002, "获取广告类型错误");
            return;
        }
        // Reached for types 1, 2 and 4. For type 1 it does not wait for the icon callback, and for
        // type 2 it fires even when showWebView caught an exception or only showed a toast.
        onActionCallback.onResult(BN_Constant.AD_CLICK, "点击广告");
    }

    /**
     * The specific code and message land only in the report entity's extra map, and only when
     * create has succeeded. The callback always receives the AD_ERROR constant with the same fixed
     * message.
     */
    private void showError(int code, String msg) {
        if (bnAdDailyV2Entity != null) {
            if (bnAdDailyV2Entity.extra == null) {
                bnAdDailyV2Entity.extra = new HashMap<>();
            }
            bnAdDailyV2Entity.extra.put("code", String.valueOf(code));
            bnAdDailyV2Entity.extra.put("msg", msg);
        }
        onActionCallback.onResult(BN_Constant.AD_ERROR, "点击广告");
    }

    /**
     * The listener only shows a toast when the download starts and logs completion and failures.
     * Progress, install, pause, resume and close events are ignored, so this object keeps no
     * download state of its own.
     */
    private void downloadApk(Context context, final String jumpUrl, String name, Bitmap bitmap,
            String packName) {
        showLog("start download apk");
        BnDownloadHelper.OnDownloadListener listener = new BnDownloadHelper.OnDownloadListener() {

            @Override
            public void start(long sumByte) {
                ToastUtils.show(UIManager.getText(BnR.string.bn_tips_start_download));
            }

            @Override
            public void openApp() {

            }

            @Override
            public void loading(int progress) {

            }

            @Override
            public void installError(String errorMsg) {

            }

            @Override
            public void complete(String filePath) {
                showLog("download apk complete");
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                showLog("download apk fail " + errorCode + "  " + errorMessage);
            }

            @Override
            public void loadfail(String msg) {
                showLog("download apk loadfail " + msg);
            }

            @Override
            public void stop() {

            }

            @Override
            public void startAgain() {

            }

            @Override
            public void close() {

            }

            @Override
            public void startInstall() {

            }
        };
        // Files go under the SD card path built from "richeer/Ad/bnfloat" plus "/download". The
        // notice gets the icon, which may be null, and the app title.
        BnDownloadHelper.Builder helpBuilder = new BnDownloadHelper.Builder(context);
        BnDownloadHelper bnDownloadHelper = helpBuilder
                .setDownloadType(0)
                .setNotice(true, bitmap, name)
                .setUrl(jumpUrl)
                .setOnDownloadListener(listener)
                .setPackName(packName)
                .setPath(FileUtils.getSDCardPath("richeer/Ad/bnfloat") + "/download").build();
        bnDownloadHelper.download();
    }

    /**
     * Any exception while building or showing the dialog is logged and swallowed, so the caller
     * cannot tell success from failure.
     */
    private void showWebView(Context context, String url) {
        showLog("start intent web");
        try {
            BnFullscreenWebDialog bnFullscreenWebDialog = BnFullscreenWebDialog.newInstance();
            bnFullscreenWebDialog.setData(url);
            bnFullscreenWebDialog.setIsHideBar(1);
            // The dialog is shown through the Activity's platform FragmentManager. A context that
            // is not an Activity, such as the application context, only gets a toast.
            if (context instanceof Activity) {
                bnFullscreenWebDialog
                        .show(((Activity) context).getFragmentManager(), "fullscreen_web_dialog");
            } else {
                ToastUtils.show(UIManager.getText(BnR.string.bn_tips_intent_page_error));
            }
        } catch (Exception e) {
            showLog("intent web error " + e.getMessage());
            e.printStackTrace();
        }
    }
}
