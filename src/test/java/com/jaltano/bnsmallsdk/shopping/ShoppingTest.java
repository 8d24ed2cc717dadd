package com.jaltano.bnsmallsdk.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.webkit.WebView;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.stub.server.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** openShopping and addMoney with a shop token. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

    /**
     * The field is static so that it survives across test instances. It is reassigned by the
     * expired-token test.
     */
    private static BackendStub stub;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        boolean first = stub == null;
        if (first) {
            stub = Backend.start();
        }
        // Only the first test inits BN. Every test still gets a fresh game Activity with storage
        // mounted and permissions granted.
        activity = ShopPage.game(first);
    }

    /** Opens the shop, the page logs in and closes; returns the token. */
    private String logInInShop(Results shop) {
        BnQdSDK.getInstance().openShopping(activity, "https://shop.example/static/mail/index.html", shop);
        WebView page = ShopPage.page(activity, ShopPage.SHOP);
        String token = stub.shopLogin();
        ShopPage.go(page, "f23ed13e://login/" + token);
        // The login and the close each answer once, so await(1) and then await(2) separate the two
        // answers.
        shop.await(1);
        ShopPage.go(page, "f23ed13e://pclose");
        shop.await(2);
        return token;
    }

    @Test
    public void openShoppingAnswersLoginThenClose() throws Exception {
        Results shop = new Results();
        String token = logInInShop(shop);
        // The login is answered with code 0 and the close with code 1, each with its own message.
        assertEquals(Arrays.asList(0, 1), shop.codes);
        assertEquals("登录成功", shop.data.get(0).getString("msg"));
        assertEquals("关闭商城", shop.data.get(1).getString("msg"));
        assertNull(ShopPage.dialog(activity, ShopPage.SHOP));
        // The private cache holds exactly one appId/token entry for app 1001. The shared external
        // location does not contain the token.
        assertEquals("[{\"appId\":\"1001\",\"token\":\"" + token + "\"}]", ShopPage.cache());
        assertFalse(ShopPage.sharedCache().contains(token));
    }

    @Test
    public void addMoneyWithATokenIsCredited() throws Exception {
        logInInShop(new Results());
        // The count of golds is taken after logging in, so the sublist below holds only this
        // test's credit.
        int before = stub.golds().size();
        Results add = new Results();
        BnQdSDK.getInstance().addMoney(activity, "120", add);
        assertEquals("加金币成功", add.await(1).getString("msg"));
        assertEquals(1, add.lastCode());
        assertEquals(Collections.singletonList("120"), stub.golds().subList(before, stub.golds().size()));
        assertNull(ShopPage.dialog(activity, ShopPage.LOGIN));
    }

    @Test
    public void addMoneyRefusedAnswersTheServersMessage() throws Exception {
        logInInShop(new Results());
        int before = stub.golds().size();
        Results add = new Results();
        // Amount "0" is refused by the server with code 0, and nothing is added to the stub's
        // golds.
        BnQdSDK.getInstance().addMoney(activity, "0", add);
        assertEquals("金币数据错误", add.await(1).getString("msg"));
        assertEquals(Collections.singletonList(0), add.codes);
        assertEquals(before, stub.golds().size());
    }

    /** A token the server no longer knows (code 3) opens the login page; the retry after login is the answer. */
    @Test
    public void addMoneyWithAnExpiredTokenLogsInAgain() throws Exception {
        logInInShop(new Results());
        // Starting a new stub discards the server's known tokens and repoints the URLs, so the
        // token the SDK kept is now unknown to the server.
        stub = Backend.start();
        Results add = new Results();
        BnQdSDK.getInstance().addMoney(activity, "30", add);
        WebView page = ShopPage.page(activity, ShopPage.LOGIN);
        assertEquals(0, add.size());
        ShopPage.go(page, "f23ed13e://login/" + stub.shopLogin());
        add.await(1);
        Results.until(() -> ShopPage.dialog(activity, ShopPage.LOGIN) == null);
        assertEquals(Collections.singletonList(1), add.codes);
        // The new stub holds only this retry's credit, which shows the amount was sent once after
        // the login.
        assertEquals(Collections.singletonList("30"), stub.golds());
    }
}
