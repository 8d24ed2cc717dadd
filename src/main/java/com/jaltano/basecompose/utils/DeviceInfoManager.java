package com.jaltano.basecompose.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device facts for requests. init(Context) keeps the application context; getDeviceUUID() is
 * DeviceInfoModel's device id for that context, kept in a DeviceInfo once found.
 */
public class DeviceInfoManager {

    /**
     * Its fields stay empty until init gives it a context.
     */
    private static final DeviceInfoManager instance = new DeviceInfoManager();

    private final DeviceInfo deviceInfo = new DeviceInfo();
    private Context context;

    public static DeviceInfoManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            // The application context is kept, so a passed Activity is not held after it ends.
            // Falls back to the given context when that is null.
            instance.context = app != null ? app : context;
        }
    }

    /**
     * True on a large or x-large screen.
     */
    public static boolean isPad(Context context) {
        if (context == null) {
            return false;
        }
        // The mask keeps only the size bits of screenLayout. LARGE and XLARGE are the values at or
        // above LARGE.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Screen width in pixels; 0 without a context. */
    public static int getScreenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels; 0 without a context. */
    public static int getScreenHeight(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * DeviceInfoModel.getDeviceID for the init context; "" before init.
     */
    public synchronized String getDeviceUUID() {
        // An empty id is looked up again on each call, so a failed lookup retries. A found id is
        // kept.
        if (TextUtils.isEmpty(deviceInfo.device_id) && context != null) {
            deviceInfo.device_id = DeviceInfoModel.getInstance().getDeviceID(context);
        }
        return deviceInfo.device_id == null ? "" : deviceInfo.device_id;
    }

    public String getOS() {
        return deviceInfo.os;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The telephony device id, or "" when there is none or it may not be read.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public synchronized String getIMEI() {
        // null means not yet tried. A failure stores "", so after init the lookup runs at most
        // once.
        if (deviceInfo.imei == null && context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without the phone permission this throws SecurityException, which lands in the
                // catch and stores "".
                String id = tm == null ? null : tm.getDeviceId();
                deviceInfo.imei = id == null ? "" : id;
            } catch (Exception e) {
                SmallLog.show("DeviceInfoManager", "get imei error " + e.getMessage());
                deviceInfo.imei = "";
            }
        }
        return deviceInfo.imei == null ? "" : deviceInfo.imei;
    }

    public String getAndroidID() {
        if (context == null) {
            return "";
        }
        try {
            // Read on every call, not cached. A missing id gives "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when the package is installed on the device.
     */
    public boolean appIsInstall(String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0, since only existence matters. NameNotFoundException means not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isHaveNetwork() {
        // Uses the context from init, and gives false before init.
        return DeviceUtils.isHaveNetwork(context);
    }
}
