/*
 * Drives one APK download from a Builder's settings. If the target package is already installed it
 * launches that app; otherwise it can show a notification view and starts a download through a
 * BnVideoModel. Download events go to the caller's OnDownloadListener and are mirrored onto the
 * notification. Start, complete and both failure callbacks are posted to the main thread, while
 * progress is forwarded on whatever thread reports it. A finished download goes straight into
 * installApk, which tries two FileProvider authorities before reporting failure and deleting the
 * file. The notification's buttons call back into this class to restart or stop the same
 * BnVideoModel, so download() must run first for them to have any effect.
 */
package com.jaltano.bnsmallsdk.small.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.DeviceInfoManager;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.BnVideoModel;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.BnFileUtils;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnAdNotificationView;

import java.io.File;

/**
 * 下载器
 * 将下载中的各个操作进行定制化处理
 */
public class BnDownloadHelper implements BnAdNotificationView.OnNoticeActionListener {

    /**
     * 参数
     */
    private Builder builder;
    /**
     * 包名
     */
    private String packageName;
    /**
     * 通知栏展示界面
     */
    private BnAdNotificationView bnAdNotificationView;
    /**
     * 下载监听
     */
    private OnDownloadListener onDownloadListener;
    /**
     * 外部上下文
     */
    private Context context;
    /**
     * 预留一个下载器
     * 用于通知栏进行操作
     */
    private BnVideoModel bnVideoModel;


    /**
     * Copies only the package name, context and listener out of the builder; the notification
     * settings, URL and path are read from the builder later, when download() runs.
     */
    public BnDownloadHelper(Builder builder) {
        this.builder = builder;
        this.packageName = builder.packName;
        this.context = builder.context;
        this.onDownloadListener = builder.onDownloadListener;
    }

    /**
     * 开始下载
     */
    public void download() {
        //下载监听是空的话，直接返回
        if (onDownloadListener == null) {
            // Without a listener nothing is launched, shown or downloaded.
            return;
        }
        //根据包名判断是否存在，存在则进行启动
        if (!TextUtils.isEmpty(packageName) && DeviceInfoManager.getInstance().appIsInstall(packageName)) {
            // If launching throws, the exception is only logged and control falls through to the
            // notification and download below, so an installed app can still be downloaded.
            try {
                SmallLog.show("BnDownloadHelper", "intent app");
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(intent);
                onDownloadListener.openApp();
                // Returning here skips the notification and the download entirely.
                return;
            } catch (Exception e) {
                SmallLog.show("BnDownloadHelper", "intent app error " + e.getMessage());
                e.printStackTrace();
            }
        }
        //加载通知栏
        if (builder.isNotice) {
            // isNotice can only be true after setNotice(true, ...), which also creates
            // downloadNoticeEntity, so the entity is non-null here.
            bnAdNotificationView = new BnAdNotificationView(context);
            bnAdNotificationView.setOnNoticeActionListener(this);
            // A bitmap takes priority over a resource id; with neither (null bitmap and id left at
            // -1) the view is created and listening but show() is never called.
            if (builder.downloadNoticeEntity.noticePic != null) {
                bnAdNotificationView.show(builder.downloadNoticeEntity.noticePic, builder.downloadNoticeEntity.noticeName);
            } else if (builder.downloadNoticeEntity.noticePicId != -1) {
                bnAdNotificationView.show(builder.downloadNoticeEntity.noticePicId, builder.downloadNoticeEntity.noticeName);
            }
        }
        //下载数据
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void start(long max) {
                //下面这俩个相互操作，需要先加一个主线程
                Handler handler = new Handler(Looper.getMainLooper());
                // A new main-looper Handler per event posts the work, so caller callbacks and
                // notification updates for these events run on the UI thread in the order they
                // were posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SmallLog.show("BnDownloadHelper", "start download apk , the size is " + max);
                        onDownloadListener.start(max);
                        if (builder.isNotice && bnAdNotificationView != null) {
                            bnAdNotificationView.downLoadSatrt(max);
                        }
                    }
                });
            }

            @Override
            public void loading(int progress) {
                // Unlike the other callbacks this one is not posted to the main looper, so the
                // caller and the notification receive progress on the thread that reports it.
                onDownloadListener.loading(progress);
                if (builder.isNotice && bnAdNotificationView != null) {
                    bnAdNotificationView.downLoadUpdate(progress);
                }
            }

            @Override
            public void complete(String path) {
                //下面这俩个相互操作，需要先加一个主线程
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SmallLog.show("BnDownloadHelper", "download apk complete");
                        // Order on the main thread: the caller hears complete, the notification
                        // shows completion, then installation starts with the same path.
                        onDownloadListener.complete(path);
                        if (builder.isNotice && bnAdNotificationView != null) {
                            bnAdNotificationView.downLoadComplete();
                        }
                        //安装
                        installApk(path);
                    }
                });
            }

            @Override
            public void fail(int code, String msg) {
                //下面这俩个相互操作，需要先加一个主线程
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SmallLog.show("BnDownloadHelper", "download apk error " + code + " " + msg);
                        // fail carries a code and loadfail only a message, but both leave the
                        // notification in its error state.
                        onDownloadListener.fail(code, msg);
                        if (builder.isNotice && bnAdNotificationView != null) {
                            bnAdNotificationView.downLoadError();
                        }
                    }
                });
            }

            @Override
            public void loadfail(String msg) {
                //下面这俩个相互操作，需要先加一个主线程
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SmallLog.show("BnDownloadHelper", "download apk error " + msg);
                        onDownloadListener.loadfail(msg);
                        if (builder.isNotice && bnAdNotificationView != null) {
                            bnAdNotificationView.downLoadError();
                        }
                    }
                });
            }
        };

        // The model is created only here, so the notification actions below do nothing until
        // download() has reached this point; each call to download() replaces the previous model.
        bnVideoModel = new BnVideoModel();
        bnVideoModel.downloadApk(builder.url, builder.path, downloadListener);
    }

    @Override
    public void loadStart() {
        //通知对外抛
        if (onDownloadListener != null)
            onDownloadListener.startAgain();
        //开始
        if (bnVideoModel != null) {
            SmallLog.show("BnDownloadHelper", "notification download start");
            // The caller hears startAgain before the model resumes its current download.
            bnVideoModel.restartDownload();
        }
    }

    @Override
    public void loadStop() {
        //通知对外抛
        if (onDownloadListener != null)
            onDownloadListener.stop();
        //停止
        if (bnVideoModel != null) {
            SmallLog.show("BnDownloadHelper", "notification download stop");
            bnVideoModel.stop();
        }
    }

    /**
     * close and loadStop both end in bnVideoModel.stop(); they differ only in which caller
     * callback fires.
     */
    @Override
    public void close() {
        //通知对外抛
        if (onDownloadListener != null)
            onDownloadListener.close();
        //停止
        if (bnVideoModel != null) {
            SmallLog.show("BnDownloadHelper", "notification download close");
            bnVideoModel.stop();
        }
    }

    /**
     * Opens the system package installer for the file at path. It first uses a fixed authority; if
     * anything in that attempt throws, it retries with an authority built from the host package
     * name. FileProvider.getUriForFile throws when the file is not covered by a provider
     * registered under that authority.
     */
    private void installApk(String path) {
        SmallLog.show("BnDownloadHelper", "start install apk");
        //抛出安装事件
        if (onDownloadListener != null) {
            // startInstall fires before any intent is built, so it is reported even when both
            // attempts fail.
            onDownloadListener.startInstall();
        }
        int apiLevel = Build.VERSION.SDK_INT;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (apiLevel >= Build.VERSION_CODES.N) {
                // setFlags replaces the NEW_TASK flag set above with only the read grant, so on
                // API 24+ the intent carries NEW_TASK only if it goes through the non-Activity
                // branch below.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //获取文件的uri  android 7.0,需要使用FileProvider
                String authority = "com.jaltano.video.ad.fileProvider";
                Uri data = FileProvider.getUriForFile(context, authority, file);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // An Activity context starts the installer for a result under Constant.INSTALL_REQUEST
            // so that activity can react to it; any other context needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity at all.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, Constant.INSTALL_REQUEST);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                File file = new File(path);
                if (apiLevel >= Build.VERSION_CODES.N) {
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    //获取文件的uri， android 7.0,需要使用FileProvider，使用本应用包名对应的authority
                    String authority = context.getPackageName() + ".fileProvider";
                    Uri data = FileProvider.getUriForFile(context.getApplicationContext(), authority, file);
                    installIntent.setDataAndType(data, "application/vnd.android.package-archive");
                } else {
                    installIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    installIntent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(installIntent, Constant.INSTALL_REQUEST);
                } else {
                    context.startActivity(installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } catch (Exception et) {
                // Both attempts failed: the caller gets installError, the user sees a toast, and
                // the downloaded file is deleted.
                et.printStackTrace();
                SmallLog.show("BnVideoManager", "install apk error");
                if (onDownloadListener != null) {
                    onDownloadListener.installError(UIManager.getText(BnR.string.bn_tips_install_fail));
                }
                ToastUtils.show(UIManager.getText(BnR.string.bn_tips_install_fail_pack_unusual));
                deleteOldFile(path);
            }
        }
    }

    private void deleteOldFile(String path) {
        // Null or empty paths are skipped; otherwise deletion is delegated to BnFileUtils.
        if (!TextUtils.isEmpty(path)) {
            BnFileUtils.deleteFiles(path);
        }
    }

    /**
     * 下载配置参数
     */
    public static class Builder {

        /**
         * 下载包类型
         */
        public static final int TYPE_FILE = 0;
        public static final int TYPE_PIC = 1;

        private Context context;
        /**
         * Created only by setNotice(true, ...) and stays null otherwise.
         */
        private DownloadNoticeEntity downloadNoticeEntity;
        //是否开启通知
        private boolean isNotice;
        //包名
        private String packName;
        //下载地址
        private String url;
        //检测路径
        private String path;
        //下载类型
        private int downloadType;
        //下载监听接口
        private OnDownloadListener onDownloadListener;


        /**
         * Only the context is set by the constructor; every other setting stays null, false or 0
         * until its setter runs.
         */
        public Builder(Context context) {
            this.context = context;
        }


        /**
         * 设置通知栏展示的内容
         *
         * @param noticePic
         * @param noticeName
         */
        public Builder setNotice(boolean isNotice, Bitmap noticePic, String noticeName) {
            // Each call with true creates a fresh entity, so a bitmap and a resource id from
            // separate calls are never combined. With false the earlier entity is kept but
            // ignored, because download() reads it only when isNotice is true.
            this.isNotice = isNotice;
            if (isNotice) {
                downloadNoticeEntity = new DownloadNoticeEntity();
                downloadNoticeEntity.noticePic = noticePic;
                downloadNoticeEntity.noticeName = noticeName;
            }
            return this;
        }

        /**
         * 设置通知栏展示的内容
         *
         * @param noticePicId
         * @param noticeName
         */
        public Builder setNotice(boolean isNotice, int noticePicId, String noticeName) {
            this.isNotice = isNotice;
            if (isNotice) {
                downloadNoticeEntity = new DownloadNoticeEntity();
                downloadNoticeEntity.noticePicId = noticePicId;
                downloadNoticeEntity.noticeName = noticeName;
            }
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setPackName(String packName) {
            this.packName = packName;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        public Builder setOnDownloadListener(OnDownloadListener onDownloadListener) {
            this.onDownloadListener = onDownloadListener;
            return this;
        }

        public BnDownloadHelper build() {
            return new BnDownloadHelper(this);
        }
    }

    /**
     * noticePicId defaults to -1, which download() treats as having no resource image.
     */
    public static class DownloadNoticeEntity {
        public Bitmap noticePic;
        public int noticePicId = -1;
        public String noticeName;
    }

    /**
     * start, complete, fail and loadfail arrive on the main thread, while loading arrives on the
     * thread that reports progress. startAgain, stop and close come from the notification's
     * buttons; startInstall, installError and openApp come from this helper itself.
     */
    public interface OnDownloadListener {
        //下载开始
        void start(long max);

        //下载进度
        void loading(int progress);

        //下载完成
        void complete(String path);

        //下载错误
        void fail(int type, String message);

        //下载失败
        void loadfail(String message);

        //需要重新下载
        void startAgain();

        //暂停下载
        void stop();

        //取消下载
        void close();

        //安装App
        void startInstall();

        //安装错误
        void installError(String message);

        //跳转APP
        void openApp();
    }
}
