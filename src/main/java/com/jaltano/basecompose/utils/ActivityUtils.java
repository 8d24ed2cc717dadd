package com.jaltano.basecompose.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity helpers.
 */
public class ActivityUtils {

    /**
     * Guards against the launcher starting the main Activity again on top of a running task (e.g.
     * after install from the installer, then the icon): such an Activity is finished and true is
     * returned, so the caller skips its creation.
     */
    public static boolean preventOpenActivity(Activity activity) {
        // A task root is the first Activity of its task, so there is nothing under it to return
        // to.
        if (activity == null || activity.isTaskRoot()) {
            return false;
        }
        Intent intent = activity.getIntent();
        // Only a launcher start (MAIN plus LAUNCHER) is blocked. Other intents into a non-root
        // Activity pass.
        if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            SmallLog.show("ActivityUtils", "prevent open activity again: " + activity.getClass().getName());
            activity.finish();
            return true;
        }
        return false;
    }
}
