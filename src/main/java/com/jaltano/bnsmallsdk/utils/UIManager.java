/*
 * Looks up resource ids by name and type in the host app's package through
 * Resources.getIdentifier, answering 0 for a null context or an empty name. The typed getters only
 * fix the type string and return an id. getText alone reads an actual value, taking its context
 * from BnSmallManager and turning a zero id or a read error into an empty string.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

/**
 * 通过资源名查找资源（库的资源合并在宿主应用的包名下），找不到时id为0。
 */
public class UIManager {

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 获取字符串资源的文字，上下文取自BnSmallManager；没有上下文或找不到资源时返回""
     */
    public static String getText(String name) {
        Context context = BnSmallManager.getInstance().getContext();
        int id = getIdentifier(context, name, "string");
        if (id == 0) {
            return "";
        }
        try {
            // A null context already gave id 0 above, so the context here is non-null.
            return context.getResources().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the resource id, not the text; getText gives the text.
     */
    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getArray(Context context, String name) {
        return getIdentifier(context, name, "array");
    }
}
