/*
 * Turns an ad's size, position and offsets into pixels and then resolves its final x, y from the
 * alignment. toPx handles each unit; dealPlaceInfo applies it to all six values and writes the
 * results back into the same AdPlaceInfo.
 */
package com.galtetec.lrsmallsdk.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.galtetec.lradsdk.bean.AdPlaceInfo;
import com.galtetec.lrsmallsdk.config.Constants;

/**
 * 广告位置换算: 把 dp / 百分比 转成 px, 再按水平/垂直对齐方式算出 x、y.
 */
public class UIHelper {

    /**
     * Example on a 1080 by 1920 screen with density 3, UNIT_DP, width 300 and horizontal center:
     * width becomes 900 px and x = (1080 - 900) / 2 + offsetX = 90 + offsetX.
     */
    public static void dealPlaceInfo(Activity activity, AdPlaceInfo info) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int unit = info.getUnit();
        // Width, x and offsetX are scaled against the screen width, and height, y and offsetY
        // against the height; all six share one unit.
        int width = toPx(info.getWidth(), unit, dm.density, screenWidth);
        int height = toPx(info.getHeight(), unit, dm.density, screenHeight);
        int x = toPx(info.getX(), unit, dm.density, screenWidth);
        int y = toPx(info.getY(), unit, dm.density, screenHeight);
        int offsetX = toPx(info.getOffsetX(), unit, dm.density, screenWidth);
        int offsetY = toPx(info.getOffsetY(), unit, dm.density, screenHeight);
        //水平方向: center 居中, none 使用 x
        if (Constants.CENTER.equals(info.getHorizontal())) {
            // In center mode the given x is ignored; the offset still shifts the centred position.
            x = (screenWidth - width) / 2 + offsetX;
        } else {
            x = x + offsetX;
        }
        //垂直方向
        if (Constants.CENTER.equals(info.getVertical())) {
            y = (screenHeight - height) / 2 + offsetY;
        } else {
            y = y + offsetY;
        }
        // info holds px afterwards while its unit is not changed here, so it should be passed in
        // only once.
        info.setWidth(width).setHeight(height).setX(x).setY(y);
    }

    //按单位转成px, 百分比以 screen(宽或高) 为基准
    private static int toPx(int value, int unit, float density, int screen) {
        switch (unit) {
            case Constants.UNIT_DP:
                return Math.round(value * density);
            case Constants.UNIT_PER:
                return Math.round(value * screen / 100f);
            default:
                return value;
        }
    }
}
