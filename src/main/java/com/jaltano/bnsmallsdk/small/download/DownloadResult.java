/*
 * Callback pair: dlSuccess receives a path, dlFail an error message.
 */
package com.jaltano.bnsmallsdk.small.download;

/**
 * 更新包下载结果
 */
public interface DownloadResult {
    void dlSuccess(String path);

    void dlFail(String message);
}
