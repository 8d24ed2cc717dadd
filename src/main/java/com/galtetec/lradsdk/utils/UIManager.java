/*
 * Looks up a resource id of type "id" by name in the app's own package, returning 0 when none
 * exists.
 */
package com.galtetec.lradsdk.utils;

import android.content.Context;

/**
 * 按名称取资源 id.
 */
public class UIManager {

    public static int getID(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
