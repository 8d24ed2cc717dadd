/*
 * Process-wide registry of in-flight OkHttp calls, keyed by download URL, used to tell whether a
 * URL is downloading and to cancel it. Callers register a call with saveDownload and drop it with
 * removeDownload. closeDownload cancels without removing the entry, so isDownloading stays true
 * until removeDownload runs.
 */
package com.jaltano.bnsmallsdk.small.download;

import android.text.TextUtils;

import com.jaltano.basecompose.utils.SmallLog;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 下载管理器
 */

public class BnDownloadManager {

    /**
     * A plain HashMap with no locking of its own; null or empty URLs are never stored.
     */
    private HashMap<String, Call> runningCalls = new HashMap<>(16);

    public static volatile BnDownloadManager bnDownloadManager;

    /**
     * Double-checked locking on the volatile field creates the single instance lazily on first
     * use.
     */
    public static BnDownloadManager getInstance() {
        if (null == bnDownloadManager) {
            synchronized (BnDownloadManager.class) {
                if (null == bnDownloadManager) {
                    bnDownloadManager = new BnDownloadManager();
                }
            }

        }
        return bnDownloadManager;
    }

    /**
     * 保存下载模型
     */
    public void saveDownload(String url, Call call) {
        SmallLog.show("BnDownloadManager", "save download " + url);
        // A second save for the same URL is ignored, so the first registered call is kept.
        if (!TextUtils.isEmpty(url) && !runningCalls.containsKey(url)) {
            runningCalls.put(url, call);
        }
    }

    /**
     * 删除下载模型
     */
    public void removeDownload(String url) {
        SmallLog.show("BnDownloadManager", "remove download " + url);
        if (!TextUtils.isEmpty(url) && runningCalls.containsKey(url)) {
            runningCalls.remove(url);
        }
    }


    /**
     * 是否正在下载
     */
    public boolean isDownloading(String url) {
        SmallLog.show("BnDownloadManager", "is download now " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return runningCalls.containsKey(url);
    }


    /**
     * 关闭下载
     */
    public void closeDownload(String url) {
        if (!TextUtils.isEmpty(url) && runningCalls.containsKey(url)) {
            Call call = runningCalls.get(url);
            if (call != null) {
                try {
                    if (!call.isCanceled()) {
                        call.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
