/*
 * Single callback delivering an image download's status code and bitmap together.
 */
package com.jaltano.bnsmallsdk.small.download;

import android.graphics.Bitmap;

/**
 * 图片下载结果：status为1时bitmap有效，0时为null
 */
public interface OnDownloadPicCallback {
    void result(int status, Bitmap bitmap);
}
