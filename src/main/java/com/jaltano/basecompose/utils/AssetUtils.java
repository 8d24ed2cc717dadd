package com.jaltano.basecompose.utils;

import android.content.Context;

/**
 * Reads bundled assets as text.
 */
public class AssetUtils {

    /**
     * Whole text (UTF-8) of the asset at assetPath, or "" when it is missing or unreadable.
     */
    public static String getAssetContent(Context context, String assetPath) {
        if (context == null) {
            return "";
        }
        try {
            // readText closes the stream even when reading fails. A missing asset throws and also
            // gives "".
            return FileUtils.readText(context.getAssets().open(assetPath));
        } catch (Exception e) {
            SmallLog.show("AssetUtils", "read asset " + assetPath + " error " + e.getMessage());
            return "";
        }
    }
}
