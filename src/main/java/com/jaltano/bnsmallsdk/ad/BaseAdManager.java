/*
 * Turns a location code into an Android Gravity flag set, so a banner can be placed on a 3×3 grid.
 * Codes "0" to "8" run row by row: top, then centre, then bottom, and start, centre, end within
 * each row.
 */
package com.jaltano.bnsmallsdk.ad;

import android.view.Gravity;

import com.jaltano.basecompose.utils.SmallLog;

public abstract class BaseAdManager {



    /**
     * Banner 位置
     * @param location 位置参数
     */
    protected int getBannerLocation(String location) {
        SmallLog.show("BaseAdManager","banner ad location " + location);
        // This is the fallback for any unmatched code: bottom, centred horizontally. For example,
        // "9" or "" gives this value.
        int banner_location = Gravity.CENTER_HORIZONTAL |
                Gravity.BOTTOM;

        // location must be non-null, because a switch on a null String throws
        // NullPointerException. Matching is exact, so " 1" or "01" falls to the default.
        switch(location) {
            case "0":
                banner_location = Gravity.TOP | Gravity.START;
                break;
            case "1":
                banner_location = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case "2":
                banner_location = Gravity.TOP | Gravity.END;
                break;
            case "3":
                banner_location = Gravity.CENTER_VERTICAL | Gravity.START;
                break;
            case "4":
                banner_location = Gravity.CENTER;
                break;
            case "5":
                banner_location = Gravity.CENTER_VERTICAL | Gravity.END;
                break;
            case "6":
                banner_location = Gravity.BOTTOM | Gravity.START;
                break;
            case "7":
                banner_location = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case "8":
                banner_location = Gravity.BOTTOM | Gravity.END;
                break;
            default:
                break;

        }
        return banner_location;
    }
}
