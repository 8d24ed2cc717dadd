/*
 * Downloads a file from the URL in a parameter map and reports each stage to the caller's
 * ICallBack as a status code plus a JSON object with a "msg" key. easyDownload checks its input,
 * hands the URL to MainModel.easyDownload, and turns the DownloadListener events into codes: 0 for
 * failure, 1 for start (with max_size), 2 for progress and 3 for complete. When the map's dl_type
 * is "apk", completion goes on to installApk. installApk tries a fixed FileProvider authority
 * first and the host package's own authority second, and reports code 0 only if both attempts
 * throw.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.bnsmallsdk.small.MainModel;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CpDownloadHelper {
    /**
     * Lazily created shared instance; getInstance checks it again inside the class lock so that
     * only the first caller constructs it.
     */
    private static CpDownloadHelper cpDownloadHelper = null;
    /**
     * Holds the callback of the most recent easyDownload call. The listener methods below read the
     * method parameter, which shadows this field, so each download reports to its own caller.
     */
    private ICallBack iCallBack;

    public static CpDownloadHelper getInstance() {
        if (cpDownloadHelper == null) {
            synchronized (CpDownloadHelper.class) {
                if (cpDownloadHelper == null)
                    cpDownloadHelper = new CpDownloadHelper();
            }
        }

        return cpDownloadHelper;
    }

    /**
     * Needs a non-null callback and a non-empty String under "url"; a value of another type under
     * "url" throws ClassCastException at the cast. Only "url" and "dl_type" are read from params,
     * and a null params map leads to the empty-url failure.
     */
    public void easyDownload(final Activity activity, final HashMap<String, Object> params, ICallBack iCallBack) {

        // Returning before anything else means a null callback gets no report at all, not even the
        // failure message.
        if (iCallBack == null) {
            return;
        }
        this.iCallBack = iCallBack;
        String url = null;
        if (params != null && params.containsKey("url")) {
            url = (String) params.get("url");
        }

        // TextUtils.isEmpty covers both a missing key (null) and an empty string, so both end here
        // with a single code 0 report.
        if (TextUtils.isEmpty(url)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("msg", "获取下载链接失败，请检查数据是否正常");
            } catch (Exception e) {
                e.printStackTrace();
            }
            iCallBack.result(0, jsonObject);
            return;
        }

        // A new MainModel per call; the listener is the only channel back to the caller, and each
        // event builds a fresh JSON object.
        MainModel mainModel = new MainModel();
        mainModel.easyDownload(url, new DownloadListener() {
            // Code 1 carries, under max_size, the total size value that the download layer passes
            // in.
            @Override
            public void start(long max) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "开始下载");
                    jsonObject.put("max_size", max);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                iCallBack.result(1, jsonObject);
            }

            // Code 2 can arrive many times per download; progress is forwarded unchanged from the
            // download layer.
            @Override
            public void loading(int progress) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "正在下载");
                    jsonObject.put("progress", progress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                iCallBack.result(2, jsonObject);
            }

            // Code 3 is sent before any install attempt, so a caller can see 3 followed by 0 when
            // installation then fails.
            @Override
            public void complete(final String path) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "下载完成");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                iCallBack.result(3, jsonObject);

                // dl_type is read only on completion. Any value other than the exact lowercase
                // "apk", including a missing key, leaves the file at the path the download layer
                // reported.
                String type = null;
                if (params != null && params.containsKey("dl_type")) {
                    type = (String) params.get("dl_type");
                }

                if ("apk".equals(type)) {
                    installApk(activity, path, iCallBack);
                }
            }

            // fail and loadfail both map to code 0 with the message text; the numeric code passed
            // to fail is not forwarded.
            @Override
            public void fail(int code, String message) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(0, jsonObject);
            }

            @Override
            public void loadfail(String message) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.result(0, jsonObject);
            }
        });
    }

    private void installApk(Activity activity, String path, ICallBack iCallBack) {

        SmallLog.show("UpdateDialogFragment", "installApk intent to install APK");
        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (sdkVersion >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // This authority must match a provider declared in the merged manifest. Otherwise
                // getUriForFile throws IllegalArgumentException and the catch block below retries.
                String authority = "com.jaltano.demo.fileProvider";
                Uri fileUri = FileProvider.getUriForFile(activity, authority, file);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");

            } else {
                SmallLog.show("UpdateDialogFragment", "the VERSION is < 24");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);

        } catch (Exception e) {
            SmallLog.show("UpdateDialogFragment", "into install error：" + e.toString());
            e.printStackTrace();
            // Retry with the host app's own FileProvider authority
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(path);
                if (sdkVersion >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The second attempt derives the authority from the running package; for
                    // example, package a.b.c gives a.b.c.fileProvider.
                    String authority = activity.getPackageName() + ".fileProvider";
                    Uri fileUri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, file);
                    intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                } else {
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.parse("file://" + path),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                activity.startActivity(intent);

            } catch (Exception e1) {
                // Code 0 is reported only when both attempts throw. A successful startActivity
                // reports nothing further, since the installer runs outside this code.
                e1.printStackTrace();
                SmallLog.show("UpdateDialogFragment", "install apk error");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "安装失败");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                iCallBack.result(0, jsonObject);
            }
        }
    }
}
