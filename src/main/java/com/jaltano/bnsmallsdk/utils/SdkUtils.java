/*
 * Static helpers for the SDK: two foreground checks, a boolean switch read from manifest values, a
 * lookup of the content view of the activity held by BnSmallManager, and a one-key JSON message
 * builder. The methods that can fail catch their exceptions and return false or null instead of
 * throwing; functionSwitch returns false there, not its default.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.small.BnSmallManager;

import java.util.List;

import org.json.JSONObject;

public class SdkUtils {
    /**
     * 判断程序是否在前台
     */
    public static boolean isAppOnForeground(Activity activity) {
        // True only for a running process whose name equals the package name and whose importance
        // is foreground; a null service or a null process list gives false.
        try {
            ActivityManager am = (ActivityManager) activity.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = activity.getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
            if (am != null) {
                appProcesses = am.getRunningAppProcesses();
            }
            if (appProcesses == null)
                return false;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks only at the top activity of the most recent task. On API 21 and later, getRunningTasks
     * may return just the caller's own tasks, and any exception gives false.
     */
    public static boolean isAppOnForeground2(Activity activity) {

        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName component = tasks.get(0).topActivity;
                String packageName = component.getPackageName();
                if (packageName.equals(activity.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean getAllSwitch() {
        return true;
    }

    /**
     * An empty or missing manifest value gives def. Any other text goes through Boolean.valueOf,
     * so "true" in any letter case gives true and everything else, such as "yes" or "1", gives
     * false.
     */
    public static boolean functionSwitch(String key, boolean def) {
        boolean result = false;
        try {
            String value = ManifestUtils.get(key);
            SmallLog.show("SdkUtils", "get manifest result " + value);
            if (TextUtils.isEmpty(value)) {
                result = def;
            } else {
                result = Boolean.valueOf(value);
            }
        } catch (Exception e) {
            SmallLog.show("SdkUtils" ,"function swich  error " + e.getMessage());
            e.printStackTrace();
        }
        SmallLog.show("SdkUtils" ,"function swich " + key + " result " + result);
        return result;
    }

    /**
     * The context from BnSmallManager must be an Activity; otherwise the cast throws and is
     * caught, leaving null.
     */
    public static ViewGroup getMainContentView() {
        ViewGroup content = null;
        try {
            ViewGroup view = (ViewGroup) ((Activity) BnSmallManager.getInstance().getContext()).findViewById(android.R.id.content);
            if (null != view) {
                content = view;
            }
        } catch (Exception e) {
            SmallLog.show("SdkUtils" ,"get content view get android.R.id.content error " + e.getMessage());
            e.printStackTrace();
        }

        // Fallback walk of the decor view: if its first child has two children, the first is used;
        // if three, the second; any other count leaves null.
        if (null == content) {
            try {
                ViewGroup view = (ViewGroup) ((Activity) BnSmallManager.getInstance().getContext()).getWindow().getDecorView();
                if (view != null) {
                    if (view.getChildCount() > 0) {
                        view = (ViewGroup) view.getChildAt(0);
                        if (view != null) {
                            if (view.getChildCount() == 2) {
                                content = (ViewGroup) view.getChildAt(0);
                            } else if (view.getChildCount() == 3) {
                                content = (ViewGroup) view.getChildAt(1);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SmallLog.show("SdkUtils" ,"get content view get DecorView error " + e.getMessage());
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * 生成json消息
     *
     * @return {"msg":"msg"}
     */
    public static JSONObject jsonMsg(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null msg leaves the object empty, since JSONObject.put with a null value removes
            // the key.
            jsonObject.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
