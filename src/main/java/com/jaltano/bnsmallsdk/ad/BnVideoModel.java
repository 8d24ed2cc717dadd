/*
 * Downloads a file into the directory held in path, named by the MD5 hash of its URL, and resumes
 * from the bytes already on disk; it also fetches images as bitmaps. downloadApk stores the URL,
 * path and listener, asks BnHttpHelper for a ranged request and registers the returned call with
 * BnDownloadManager. The OkHttp callback then streams the body into the file and reports start,
 * complete, fail or loadfail to the listener. The stream and file fields are shared between that
 * callback thread and stop(), which cancels the call and closes them. restartDownload needs an
 * earlier downloadApk call, because it reuses the stored arguments.
 */
package com.jaltano.bnsmallsdk.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.download.BnDownloadManager;
import com.jaltano.bnsmallsdk.small.download.OnDownloadPicCallback;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BnVideoModel extends BaseModel {

    private String url;
    /**
     * Directory of the download; the file inside it is named md5(url), both here and in
     * getFileStart.
     */
    private String path;
    private DownloadListener downloadListener;
    private Call call;
    /**
     * Package-visible and shared with stop(), so it can close them while onResponse is still
     * reading and writing on the network callback thread.
     */
    InputStream is = null;
    RandomAccessFile randomAccessFile = null;
    private boolean isStop = false;

    public BnVideoModel() {
    }


    /**
     * Starts or resumes a download. The outcome arrives only through downloadListener, from the
     * HTTP callback, and the returned Call is kept in call so stop() can cancel it.
     */
    public void downloadApk(String url, final String filepath,  final DownloadListener downloadListener) {
        this.url = url;
        this.path = filepath;
        this.downloadListener = downloadListener;
        isStop = false;

        // Held in a one-element array so the anonymous callback can reset the offset, which a
        // captured local could not.
        long[] startPoint = {getFileStart(url)};
        // Steps back one byte from the file's length. For example, a 1000-byte partial file is
        // requested from byte 999, and that last byte is written again; a missing file starts at
        // 0.
        startPoint[0] = (startPoint[0] > 0) ? startPoint[0] - 1 : startPoint[0];
        // Set just before the callback drops the entry, so the entry saved below is not left behind.
        final AtomicBoolean handled = new AtomicBoolean();
        BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();
        call =  bnHttpHelper.download(url, downloadListener, startPoint[0],
        new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.fail(-1, e.getMessage());
                handled.set(true);
                BnDownloadManager.getInstance().removeDownload(url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BnSmallManager bnSmallManager = BnSmallManager.getInstance();
                Context context = bnSmallManager.getContext();
                // An error page is no part of the file.
                if (!response.isSuccessful()) {
                    downloadListener.fail(response.code(), response.message());
                    response.close();
                    handled.set(true);
                    BnDownloadManager.getInstance().removeDownload(url);
                    return;
                }
                // Without 206 the server ignored the range and sends the whole file from byte 0.
                if (response.code() != 206) {
                    startPoint[0] = 0;
                }
                long contentLength = response.body().contentLength();
                // A zero-length body is taken to mean the file is already complete. It is reported
                // if it exists under the hashed name; otherwise a resource error message is sent
                // with code -1.
                if(contentLength == 0){ // 已下载完成

                    if(getFile(url).exists()) {
                        downloadListener.complete(String.valueOf(getFile(url).getAbsoluteFile()));
                    }else{
                        downloadListener.fail(-1, context.getResources().getString(UIManager.getString(context, BnR.string.bn_tips_cannot_find_filepath)));
                    }
                    handled.set(true);
                    BnDownloadManager.getInstance().removeDownload(url);
                    return ;
                }

                // The total reported is the offset plus the remaining length, e.g. 999 + 4001 =
                // 5000; an unknown length (-1, e.g. chunked) is reported as -1.
                downloadListener.start(contentLength < 0 ? -1 : startPoint[0] + contentLength);

                is = null;
                // Cleared before each transfer so stop() does not close a stream or file left over
                // from an earlier response.
                randomAccessFile = null;
                BufferedInputStream bis = null;

                byte[] buff = new byte[16384];   //创建个缓冲区  16K缓冲区
                int len = 0;

                try {
                    is = response.body().byteStream();
                    bis = new BufferedInputStream(is);

                    File file = getFile(url);
                    // Mode rwd writes each chunk's content through to storage, so bytes saved
                    // before a cancel count toward the file length used by the next resume.
                    randomAccessFile = new RandomAccessFile(file, "rwd");
                    // Writing starts at the requested offset, or at 0 when the server sent the
                    // whole file, so overlapping bytes are overwritten rather than appended.
                    randomAccessFile.seek(startPoint[0]);

                    while ((len = bis.read(buff)) != -1) {
                        randomAccessFile.write(buff, 0, len);
                    }

                    // Skipped once stop() was called, so a stopped download whose stream still
                    // reaches its end does not report complete.
                    if (!isStop) {
                        downloadListener.complete(String.valueOf(file.getAbsoluteFile()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors while streaming or writing go to loadfail, not fail. A read or write
                    // broken by stop() closing the stream or file also lands here.
                    downloadListener.loadfail(e.getMessage());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }

                        if (bis != null) {
                            bis.close();
                        }

                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                        if(response != null){
                            response.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after success or error alike, so the manager's entry is dropped
                    // whenever the transfer ends.
                    handled.set(true);
                    BnDownloadManager.getInstance().removeDownload(url);
                }
            }
        });

        // Registered after the call is started, so the callback's removal can run before this
        // save; the entry is then dropped again here.
        BnDownloadManager.getInstance().saveDownload(url, call);
        if (handled.get()) {
            BnDownloadManager.getInstance().removeDownload(url);
        }
    }


    /**
     * Fetches an image and decodes it into a Bitmap. The callback gets 1 with the bitmap on
     * success, and 0 with null for an empty URL, a network error, a status other than 200, an
     * empty body or undecodable data. A null callback makes the call do nothing.
     */
    public static void downloadPic(String url, final OnDownloadPicCallback onDownloadPicCallback){
        if(onDownloadPicCallback == null){
            return;
        }

        if(TextUtils.isEmpty(url)){
            onDownloadPicCallback.result(0, null);
            return ;
        }

        BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();
        bnHttpHelper.httpget(url, null).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDownloadPicCallback.result(0, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if(response.code() != 200){
                    response.close();
                    onDownloadPicCallback.result(0, null);
                    return;
                }

                long contentLength = 0;
                if(response.body() != null) {
                    contentLength = response.body().contentLength();
                }
                // Only a known zero length is rejected here; an unknown length (-1) still goes on
                // to decoding.
                if (contentLength == 0) {
                    response.close();
                    onDownloadPicCallback.result(0, null);
                    return;
                }

                InputStream is = null;
                try {
                    is = response.body().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if(bitmap != null){
                        onDownloadPicCallback.result(1, bitmap);
                    }else{
                        onDownloadPicCallback.result(0, null);
                    }
                } catch (Exception e) {
                    onDownloadPicCallback.result(0, null);
                    SmallLog.show("BnVideoModel", "load pic error " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }

            }
        });
    }

    /**
     * Reuses the arguments stored by the last downloadApk. Because the partial file remains, the
     * new request resumes from its length less one byte.
     */
    public void restartDownload(){
        downloadApk(url, path, downloadListener);
    }

    /**
     * Sets isStop first, then cancels the call and closes the shared stream and file; close errors
     * are only logged. The call is nulled, so a second stop() skips the cancel.
     */
    public void stop(){
        isStop = true;
        try {
            SmallLog.show("BnVideoModel", "download close");
            if(call != null && !call.isCanceled()) {
                call.cancel();
                call = null;
            }
            if(is != null) {
                is.close();
            }
            if(randomAccessFile != null) {
                randomAccessFile.close();
            }

        }catch (Exception e){
            SmallLog.show("BnVideoModel", "download close error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Creates the path directory when it is missing, so RandomAccessFile can create the file
     * inside it.
     */
    private File getFile(String url) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(path, HashUtils.md5(url));
    }

    /**
     * Returns the current size of the hashed file in path, or 0 when the file is absent or an
     * error occurs; this size is the resume point.
     */
    public long getFileStart(String url) {
        try {
            String filepath = path + "/" + HashUtils.md5(url);
            File file = new File(filepath);
            if (!file.exists()) {
                return 0;
            } else {
                return file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
