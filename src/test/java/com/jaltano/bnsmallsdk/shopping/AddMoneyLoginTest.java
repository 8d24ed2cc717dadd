package com.jaltano.bnsmallsdk.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.stub.server.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** addMoney with no token in memory or in the file cache (its own JVM, so nothing logged in yet). */
@RunWith(RobolectricTestRunner.class)
public class AddMoneyLoginTest {

    @Test
    public void addMoneyWithoutATokenLogsInFirstAndAnswersOnce() throws Exception {
        BackendStub stub = Backend.start();
        Activity activity = ShopPage.game(true);
        Results add = new Results();
        BnQdSDK.getInstance().addMoney(activity, "50", add);
        // addMoney opens the login dialog instead of calling the server, so the callback stays
        // empty until the page logs in.
        WebView page = ShopPage.page(activity, ShopPage.LOGIN);
        assertEquals(0, add.size());
        String token = stub.shopLogin();
        ShopPage.go(page, "f23ed13e://login/" + token);
        assertEquals("加金币成功", add.await(1).getString("msg"));
        Results.until(() -> ShopPage.dialog(activity, ShopPage.LOGIN) == null);
        // There is exactly one answer, code 1, and the stub recorded exactly one credit of "50".
        assertEquals(Collections.singletonList(1), add.codes);
        assertEquals(Collections.singletonList("50"), stub.golds());
        // The token from the login was written to the SDK's private login cache.
        assertTrue(ShopPage.cache().contains(token));
    }
}
