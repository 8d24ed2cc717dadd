/*
 * Shows one download notification built from a custom RemoteViews layout with an icon, a name, a
 * progress bar counted in whole megabytes and a single stop/start button. A caller calls show
 * first, then downLoadSatrt with the total size, then downLoadUpdate with progress in megabytes,
 * and ends with downLoadComplete or downLoadError. Each step edits the shared remoteViews and
 * reposts the same Notification object under one fixed id. Button taps and swipe-away come back as
 * broadcasts to the inner receiver, which changes downloadState and isStop and reports to the
 * OnNoticeActionListener. dissmiss cancels the notification, drops the pending redraws and
 * unregisters the receiver.
 */
package com.jaltano.bnsmallsdk.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.utils.UIManager;

/**
 * notification,show download progress
 */

public class BnAdNotificationView {

    /**
     * Action of the broadcast sent by the notification button; the receiver uses it to tell a
     * button tap from a swipe-away.
     */
    public static final String ACTION_BUTTON = "com.notification.intent.action.ButtonClick";

    /**
     * One fixed id, so each notify call replaces the same entry and the cancel in dissmiss removes
     * it.
     */
    private static final int NOTIFICATION_ID = 255;

    /**
     * Channel id created in init on Android O and later and passed to the builder there.
     */
    private static final String CHANNEL = "BN_AD_VIDEO_APP";

    private Context context;

    private Notification notification;

    private NotificationManager notificationManager;

    private RemoteViews remoteViews;


    /**
     * Bar maximum in whole megabytes, set by downLoadSatrt; downLoadComplete uses it as both the
     * maximum and the final value.
     */
    private int maxMegabytes;

    /**
     * Highest megabyte value drawn so far; downLoadUpdate ignores values not above it, so the bar
     * only moves forward and repeated values cost no redraw.
     */
    private int lastProgress;


    /**download status
     * 1:downloading
     * 0:download complete / download canceled
     * 2:download stopped
     */
    private int downloadState;

    /**
     * True while the user has paused from the button; the receiver switches between stop and start
     * based on it.
     */
    private boolean isStop = false;


    private BnAdNotifiBroadcastReceiver receiver;

    /**
     * Double-tap guard: cleared when a button broadcast arrives and set back 600 ms later on the
     * main thread.
     */
    private boolean canClick;

    /**
     * Nulled by dissmiss, so later posts of updateRunnable are skipped.
     */
    private Handler updateHandler;

    private OnNoticeActionListener onNoticeActionListener;


    public BnAdNotificationView(Context context) {
        this.context = context;
        init();
    }

    /**
     * initialization
     */
    private void init() {
        // Bound to the main looper, so updateRunnable runs on the main thread whatever thread
        // calls downLoadUpdate.
        updateHandler = new Handler(Looper.getMainLooper());
        canClick = true;
        //create notification channel for android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O; this one has default importance,
            // may bypass Do Not Disturb, and has lights and vibration turned off.
            NotificationChannel channel = new NotificationChannel(CHANNEL,
                    context.getResources().getString(UIManager.getString(context, BnR.string.bn_video_app_download)),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setBypassDnd(true);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        } else {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // One receiver instance serves both the button action and the cancel action; it is created
        // here but registered only in showNotification.
        receiver = new BnAdNotifiBroadcastReceiver();
        initView();
    }

    private void initView() {
        // All later setters change this one RemoteViews, which the notification built in
        // showNotification displays; each change appears only after the next notify.
        remoteViews = new RemoteViews(context.getPackageName(), UIManager.getLayout(context, BnR.layout.bn_view_videoad_download));
    }

    /**
     * The button starts with the stop label, matching isStop being false, then the notification is
     * registered and posted.
     */
    public void show(int apkIcon, String apkName) {
        remoteViews.setImageViewResource(UIManager.getID(context, BnR.id.bn_iv_icon), apkIcon);
        remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_tv_name), apkName);
        remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_btn_click), context.getResources().getString(UIManager.getString(context, BnR.string.bn_stop)));
        showNotification();
    }

    /**
     * Same as the resource-id overload but takes the icon as a bitmap.
     */
    public void show(Bitmap apkIcon, String apkName) {
        remoteViews.setImageViewBitmap(UIManager.getID(context, BnR.id.bn_iv_icon), apkIcon);
        remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_tv_name), apkName);
        remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_btn_click), context.getResources().getString(UIManager.getString(context, BnR.string.bn_stop)));
        showNotification();
    }


    /**
     * Must run before downLoadSatrt, whose notify posts the notification field built here.
     */
    private void showNotification() {

        //click event
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BUTTON);
        //register noti
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the export flag must be given; RECEIVER_NOT_EXPORTED limits delivery
            // to broadcasts from this app, which covers the PendingIntents made below.
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }

        Intent intent = new Intent(ACTION_BUTTON);

        // The receiver toggles pause and resume only when this extra is 1; an intent without it
        // reads as 0 and only passes the fast-click guard.
        intent.putExtra("BN", 1);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 1; Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        remoteViews.setOnClickPendingIntent(UIManager.getID(context, BnR.id.bn_btn_click), buttonPendingIntent);


        //close
        IntentFilter cancelFilter = new IntentFilter();
        // Second action on the same receiver, sent when the user clears the notification.
        cancelFilter.addAction("notification_cancelled");
        //registerreceiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, cancelFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, cancelFilter);
        }

        Intent notificationIntent = new Intent("notification_cancelled");
        intent.putExtra("BN", 1);
        // Delete intent fired when the notification is cleared; it shares request code 1 with the
        // button intent, but its different action makes it a separate PendingIntent.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 1, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder;
        // From O the builder needs the channel id so the notification lands on the channel made in
        // init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
        }

        notification = notificationBuilder.setContent(remoteViews)
                .setSmallIcon(getAppIcon(context))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDeleteIntent(cancelPendingIntent)
                .build();

        notificationManager.notify(NOTIFICATION_ID, notification);

    }

    /**
     * Returns the application's icon, falling back to the bn_os_logo drawable.
     */
    public static int getAppIcon(Context context) {
        // Starts at 0, which is returned if the lookup throws; a 0 icon from the app info triggers
        // the bn_os_logo lookup.
        int appIcon = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            if (applicationInfo != null) {
                appIcon = applicationInfo.icon;
            }
            if (appIcon == 0) {
                appIcon = UIManager.getDrawable(context, "bn_os_logo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    /**
     * download start
     *
     * @param totalBytes total length in bytes
     */
    public void downLoadSatrt(long totalBytes) {
        // Resets pause flag and progress; downloadState 1 is what lets downLoadUpdate and
        // downLoadError act.
        isStop = false;
        downloadState = 1;
        lastProgress = 0;
        // Rounded up to whole megabytes. For example, 52,428,800 bytes gives 50, while a file under
        // 1 MB gives 1, so the bar never has a zero maximum.
        maxMegabytes = (int) ((totalBytes + 1024 * 1024 - 1) / 1024 / 1024);

        remoteViews.setProgressBar(UIManager.getID(context, BnR.id.bn_pb_content), maxMegabytes, 0, false);
        // Text reads like "0/50MB" for a 50 MB file.
        remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_tv_progress), 0 + "/" + maxMegabytes + "MB");

        // notificationManager is null after dissmiss, so calls after teardown only edit the views.
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * download update
     *
     * @param progress current progress in MB
     */
    public void downLoadUpdate(int progress) {
        // Updates are ignored while paused (state 2) and after completion, error or close (state
        // 0).
        if (downloadState != 1) {
            return;
        }
        // Example: with lastProgress 12 and maxMegabytes 50, a call with 12 or 11 does nothing and
        // 13 redraws as "13/50MB".
        if (progress > lastProgress) {
            remoteViews.setProgressBar(UIManager.getID(context, BnR.id.bn_pb_content), maxMegabytes, progress, false);
            remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_tv_progress), progress + "/" + maxMegabytes + "MB");
            // The notify is posted to the main thread instead of called here; after dissmiss the
            // handler is null and the update is dropped.
            if (updateHandler != null)
                updateHandler.post(updateRunnable);
            lastProgress = progress;
        }
    }

    /**
     * download error
     */
    public void downLoadError() {
        // Only a running download is torn down; a paused one (state 2) keeps its notification.
        if (downloadState != 1) {
            return;
        }
        downloadState = 0;
        dissmiss();
    }

    /**
     * Runs in any state; draws a full bar such as "50/50MB" and posts it, and the dissmiss right
     * after cancels the notification.
     */
    public void downLoadComplete() {
        downloadState = 0;
        remoteViews.setProgressBar(UIManager.getID(context, BnR.id.bn_pb_content), maxMegabytes, maxMegabytes, false);
        remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_tv_progress), maxMegabytes + "/" + maxMegabytes + "MB");

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
        dissmiss();
    }

    /**
     * Clearing notificationManager and updateHandler makes later notify and post calls no-ops.
     * This instance cannot be shown again after this.
     */
    public void dissmiss() {
        // Each resource is released and nulled, so dissmiss can run more than once, for example
        // from downLoadComplete and then from the close broadcast.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
            notificationManager = null;
        }
        if (updateHandler != null) {
            updateHandler.removeCallbacks(updateRunnable);
            updateHandler = null;
        }
        // One unregister removes the receiver for both filters; a second call makes
        // unregisterReceiver throw, and the catch keeps dissmiss from failing.
        try {
            context.unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single shared instance so removeCallbacks in dissmiss can drop pending redraws; it reposts
     * the notification with the latest remoteViews edits.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    };

    /**
     * 广播
     */
    public class BnAdNotifiBroadcastReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, the default for receivers registered through a Context.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_BUTTON)) {
                // A second tap within 600 ms of the last one is logged and ignored.
                if (canClick) {
                    canClick = false;
                } else {
                    SmallLog.show("BnAdNotificationView", "can not fast click");
                    return;
                }
                int type = intent.getIntExtra("BN", 0);
                if (type == 1) {
                    if (!isStop) {
                        SmallLog.show("BnAdNotificationView", "stop download");
                        isStop = true;
                        // State 2 makes downLoadUpdate skip redraws until resume sets it back to
                        // 1.
                        downloadState = 2;
                        // The label change shows only once updateRunnable reposts the
                        // notification.
                        remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_btn_click), context.getResources().getString(UIManager.getString(context, BnR.string.bn_start)));
                        if (updateHandler != null)
                            updateHandler.post(updateRunnable);
                        if (onNoticeActionListener != null) {
                            onNoticeActionListener.loadStop();
                        }
                    } else {
                        SmallLog.show("BnAdNotificationView", "start download");
                        isStop = false;
                        downloadState = 1;
                        remoteViews.setTextViewText(UIManager.getID(context, BnR.id.bn_btn_click), context.getResources().getString(UIManager.getString(context, BnR.string.bn_stop)));
                        if (updateHandler != null)
                            updateHandler.post(updateRunnable);
                        if (onNoticeActionListener != null) {
                            onNoticeActionListener.loadStart();
                        }
                    }
                }
                // Re-enables tapping after 600 ms; if scheduling throws, the guard is cleared at
                // once so the button does not stay locked.
                try {
                    //prevent quick click
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canClick = true;
                        }
                    }, 600);
                } catch (Exception e) {
                    e.printStackTrace();
                    canClick = true;
                }
            } else if (action.equals("notification_cancelled")) {
                SmallLog.show("BnAdNotificationView", "close notification");
                // State 0 makes later downLoadUpdate and downLoadError calls do nothing after the
                // user clears the notification.
                isStop = false;
                downloadState = 0;
                if (onNoticeActionListener != null) {
                    onNoticeActionListener.close();
                }
                dissmiss();
            }
        }
    }

    /**
     * Optional; each callback site checks for null.
     */
    public void setOnNoticeActionListener(OnNoticeActionListener onNoticeActionListener) {
        this.onNoticeActionListener = onNoticeActionListener;
    }

    /**
     * loadStart follows a resume tap, loadStop a pause tap, and close the clearing of the
     * notification.
     */
    public interface OnNoticeActionListener {
        void loadStart();
        void loadStop();
        void close();
    }

}
