/*
 * Downloads a URL into a local file named by the URL's MD5 hash, resuming from whatever is already
 * on disk. update() measures the existing file, asks BnHttpHelper for a call starting one byte
 * before its end, and streams the response body into the file at the matching offset. Progress and
 * outcome are reported through the DownloadListener. cancel() aborts the stored call, and
 * setStop(true) mutes the failure callbacks that follow, while complete is still reported.
 */
package com.jaltano.bnsmallsdk.small.download;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.basecompose.network.BnHttpHelper;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 更新模型
 */
public class UpdateModel {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 是否停止
     */
    private boolean isStop;
    /**
     * Holds the call from the latest update() so cancel() can abort it; it is null before the
     * first update().
     */
    private Call call;

    public UpdateModel(Context context){
        this.context = context;
    }

    /**
     * 停止更新
     */
    public void cancel(){
        if(call != null && !call.isCanceled()){
            call.cancel();
        }
    }

    /**
     * 开始更新
     */
    public void update(final String url, final DownloadListener downloadListener){
        //检测当前本地文件，如果存在则使用断点续传
        long fileStart = getFileStart(url);
        //先获取本地的文件长度判断文件是否存在
        long sizePoint = getFileStart(url);
        // Example: a 1000-byte local file gives startsPoint 999, so the last stored byte is
        // fetched and rewritten; with no file both values are 0 and the download starts from
        // scratch.
        if(fileStart > 0){
            sizePoint -= 1;
        }
        //直接传递给okhttp去进行断点的续传
        final long startsPoint = sizePoint;

        BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();
        call = bnHttpHelper.download(url, downloadListener, startsPoint, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // After setStop(true), failures such as the one a cancelled call raises are not
                // reported.
                if(!isStop) {
                    downloadListener.fail(-1, e.getMessage());
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is closed before returning so the connection is released.
                    response.close();
                    if (!isStop) {
                        downloadListener.fail(response.code(), response.message());
                    }
                    return;
                }
                // A 200 answer ignored the range and carries the whole file, so it is written from 0.
                final long offset = response.code() == HttpURLConnection.HTTP_PARTIAL ? startsPoint : 0;
                long total = response.body().contentLength();
                //如果本地文件大小和网络上的文件大小相同
                if(total == 0){
                    response.close();
                    //说明本地就有可用文件
                    File file = getFile(url);
                    //如果文件存在
                    if(file != null) {
                        // No bytes are written here; the file at getFile(url) is handed to
                        // complete as it is.
                        downloadListener.complete(String.valueOf(file.getAbsoluteFile()));
                    }else{
                        downloadListener.fail(-1, UIManager.getText(BnR.string.bn_tips_cannot_find_filepath));
                    }
                    return;
                }
                //开始下载
                downloadListener.start(offset+total);
                InputStream is = null;
                BufferedInputStream bis = null;
                RandomAccessFile randomAccessFile = null;
                byte[] buff = new byte[2048];

                try {
                    is = response.body().byteStream();
                    bis = new BufferedInputStream(is);
                    File file = getFile(url);
                    //如果文件存在
                    if(file != null){
                        // "rwd" creates the file if absent and writes each change synchronously to
                        // storage; seeking to offset overwrites from there and leaves earlier
                        // bytes intact.
                        randomAccessFile = new RandomAccessFile(file, "rwd");
                        randomAccessFile.seek(offset);
                        int len = 0;
                        while ((len = bis.read(buff)) != -1) {
                            randomAccessFile.write(buff, 0, len);
                        }
                        // complete is reported even after setStop(true), because only the failure
                        // paths check isStop.
                        downloadListener.complete(String.valueOf(file.getAbsoluteFile()));
                    }else{
                        downloadListener.fail(-1, UIManager.getText(BnR.string.bn_tips_cannot_find_filepath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(!isStop) {
                        // Errors mid-stream go to loadfail rather than fail and leave the partly
                        // written file in place, so the next update() resumes from its length.
                        downloadListener.loadfail(e.getMessage());
                    }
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
                    } catch (Exception ec) {
                        ec.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 获取文件
     */
    private File getFile(String url) {
        // Returns null when external storage is unavailable, the URL is empty or hashing yields
        // nothing; callers turn null into a fail callback.
        File externalFilesDir = context.getExternalFilesDir("update");
        //如果路径不存在则返回空
        if(externalFilesDir == null || TextUtils.isEmpty(url)){
            return null;
        }
        String fileDir = externalFilesDir.getPath();
        //没有md5值，那么直接返回空了
        String md5Url = HashUtils.md5(url);
        if(TextUtils.isEmpty(md5Url)){
            return null;
        }
        return new File(fileDir, md5Url);
    }


    /**
     * 获取文件的大小
     */
    private long getFileStart(String url){
        // File.length() is 0 for a missing file, so a missing file and any thrown exception both
        // mean starting from zero.
        try {
            String fileDir = FileUtils.getOutsideFilePath(context, "update");
            File file = new File(fileDir, HashUtils.md5(url));
            return file.length();
        }catch (Exception e){
            SmallLog.show("UpdateModel", "get file size error: " + e.toString());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Only the caller sets this; cancel() does not change it.
     */
    public void setStop(boolean stop) {
        isStop = stop;
    }
}
