package com.jaltano.bnsmallsdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jaltano.bnsmallsdk.testing.Results;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BN share when the init data has only a QQ app id: the sheet holds QQ and QZone, and its rows share through QQ. */
@RunWith(RobolectricTestRunner.class)
public class BnShareQqOnlyTest {

    @Test
    public void rowsOfAQqOnlySheetShareThroughQq() throws Exception {
        // With wxshare_appid emptied, only the QQ app id is left, so row 0 of the sheet is a QQ
        // row and the share info asked for is type "3".
        BnShareTest.stub = BnShareTest.initBn(backend -> backend.app("1001").init.wxshare_appid = "");
        // QQ has to be installed for the SDK to find it.
        BnShareTest.install("com.tencent.mobileqq");
        Results results = new Results();
        BnShareTest.shareAndTap("ex-qq-only", results, 0);
        JSONObject data = results.await(1);
        assertEquals(1, results.lastCode());
        assertEquals("3", BnShareTest.lastShareInfoType());
        assertEquals("3", data.getString("type"));
        assertEquals("ex-qq-only", data.getString("extra"));
    }

    /** Opened by WeChat while the SDK has no WeChat API (no WeChat app id), the entry activity closes. */
    @Test
    public void weChatEntryWithoutAWeChatApiCloses() {
        // errCode 0 is a success answer, and the activity still finishes because there is no
        // WeChat API to pass it to.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), BnWXEntryActivity.class).putExtra("errCode", 0);
        assertTrue(Robolectric.buildActivity(BnWXEntryActivity.class, answer).create().get().isFinishing());
    }
}
