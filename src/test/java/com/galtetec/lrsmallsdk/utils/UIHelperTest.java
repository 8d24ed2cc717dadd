/*
 * Checks that UIHelper.dealPlaceInfo turns an AdPlaceInfo's size and position into pixels on a
 * 1080x1920 screen at density 3. It runs one case in dp and one in percentages, and each case goes
 * through one helper that returns width, height, x and y.
 */
package com.galtetec.lrsmallsdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galtetec.lradsdk.bean.AdPlaceInfo;
import com.galtetec.lrsmallsdk.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** dealPlaceInfo on a 1080x1920 px screen at density 3. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UIHelperTest {

    /**
     * Builds a fresh Activity on each call. dealPlaceInfo changes info in place, so the getters
     * read back the converted pixel values.
     */
    private List<Integer> deal(AdPlaceInfo info) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIHelper.dealPlaceInfo(activity, info);
        return Arrays.asList(info.getWidth(), info.getHeight(), info.getX(), info.getY());
    }

    /**
     * In dp, 20x10 becomes 60x30. x is (10+5)*3 = 45, and y is (1920-30)/2 + 20*3 = 945+60 = 1005.
     */
    @Test
    public void dpValuesAreTimesTheDensity() {
        // none: x + offsetX; center: (screen - size) / 2 + offset, all in px
        assertEquals(Arrays.asList(60, 30, 45, 1005), deal(new AdPlaceInfo().setWidth(20).setHeight(10)
                .setX(10).setY(99).setOffsetX(5).setOffsetY(20)
                .setHorizontal(Constants.NONE).setVertical(Constants.CENTER).setUnit(Constants.UNIT_DP)));
    }

    @Test
    public void percentTakesWidthForHorizontalAndHeightForVerticalValues() {
        // Width 25% of 1080 is 270 and height 20% of 1920 is 384. x centred is (1080-270)/2 - 25%
        // of 1080 = 405-270 = 135. y is 10% plus 5% of 1920, so 192+96 = 288.
        assertEquals(Arrays.asList(270, 384, 135, 288), deal(new AdPlaceInfo().setWidth(25).setHeight(20)
                .setX(50).setY(10).setOffsetX(-25).setOffsetY(5)
                .setHorizontal(Constants.CENTER).setVertical(Constants.NONE).setUnit(Constants.UNIT_PER)));
    }
}
