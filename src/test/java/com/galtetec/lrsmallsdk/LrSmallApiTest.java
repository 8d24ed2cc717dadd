/*
 * Drives LrSmallApi end to end under Robolectric against a stub backend, covering ads, native
 * placement, pay, exit, client info, events and the browser. setUp builds a fresh Activity for
 * each test but starts the backend and runs init only once. It keeps both in static fields, so
 * every test shares one backend and its recorded orders and events. Helpers find the pay dialogs
 * by fragment tag, read the placed native container from the decor view, and search the backend's
 * recorded events by name.
 */
package com.galtetec.lrsmallsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.applog.AppLog;
import com.galtetec.lradsdk.view.AdViewGroup;
import com.galtetec.lrsmallsdk.config.Constants;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.stub.server.BackendStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** LR jobs as a game runs them: LrSmallApplication (manifest) loaded BnLogicChannel; LrSmallApi.init once per class. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LrSmallApiTest {

    /**
     * Static so the one init in setUp serves every test in the class; null means init has not run
     * yet.
     */
    private static BackendStub backend;
    /**
     * The data init answered with, read by tests that compare uid and app_id.
     */
    private static JSONObject initData;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // True only on the first test's setUp, since backend stays set for the rest of the class.
        if (backend == null) {
            backend = Backend.start();
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
            // Sets the package versionName so clientInfoCarriesBnsIds can expect "2.3.4" as
            // game_version.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.4";
            Results init = new Results();
            LrSmallApi.init(activity, init::result);
            initData = init.await(1);
            // The backend is assigned before init runs, so if this check fails, later tests skip
            // init and see initData as null.
            assertEquals(Arrays.asList(0), init.codes);
        }
    }

    @Test
    public void initAnswersBnDataAndSetsTheMediaUser() {
        // Init must hand back a non-empty uid.
        assertTrue(initData.optString("uid").length() > 0);
        assertEquals("1001", initData.optString("app_id"));
        // Expects AppLog.EVENTS to hold the media init entry and a user entry carrying the uid
        // init answered.
        assertTrue(AppLog.EVENTS.contains("init 170000 toutiao"));
        assertTrue(AppLog.EVENTS.contains("user " + initData.optString("uid")));
    }

    @Test
    public void rewardVideoLoadsThenShows() {
        Results load = new Results();
        LrSmallApi.loadRewardVideoAd(activity, "reward_pos", "x1", load::result);
        load.await(1);
        // The load answers exactly once, with 200.
        assertEquals(Arrays.asList(200), load.codes);
        Results show = new Results();
        LrSmallApi.showRewardVideoAd(activity, "reward_pos", "x1", show::result);
        show.await(6);   // 200: the reload after close
        // The codes are compared in exact order; data index 2 is the third answer, code 204, and
        // must carry the extra "x1" passed to show.
        assertEquals(Arrays.asList(207, 205, 204, 206, 201, 200), show.codes);
        assertEquals("x1", show.data.get(2).optString("extra"));
    }

    @Test
    public void interstitialLoadsThenShows() {
        Results load = new Results();
        LrSmallApi.loadInterstitialAd(activity, "inter_pos", "", load::result);
        load.await(1);
        assertEquals(Arrays.asList(200), load.codes);
        Results show = new Results();
        LrSmallApi.showInterstitialAd(activity, "inter_pos", "", show::result);
        show.await(6);
        // Same shape as the reward video flow but with 203 in place of 204, placed second: 207,
        // 203, 205, 206, 201, then the reload's 200.
        assertEquals(Arrays.asList(207, 203, 205, 206, 201, 200), show.codes);
    }

    @Test
    public void missingPlacementKeyFallsBackToTheDefaultIds() {
        Results r = new Results();
        // All four loads share one Results, so the checks below read answers by index and rely on
        // them arriving in call order.
        LrSmallApi.loadRewardVideoAd(activity, "no_such_key", "", r::result);
        LrSmallApi.loadInterstitialAd(activity, "no_such_key", "", r::result);
        LrSmallApi.loadInfoNativeAd(activity, "no_such_key", "", 10, 10, Constants.UNIT_PX, r::result);
        LrSmallApi.loadRewardVideoAd(activity, "LR_TOPON_APPID", "", r::result);   // a key the manifest has
        r.await(4);
        // A key the manifest lacks falls back to the per-type default in BuildConfig.
        assertEquals(BuildConfig.DEFAULT_REWARD_AD_ID, r.data.get(0).optString("code_id"));
        assertEquals(BuildConfig.DEFAULT_INTER_AD_ID, r.data.get(1).optString("code_id"));
        assertEquals(BuildConfig.DEFAULT_NATIVE_AD_ID, r.data.get(2).optString("code_id"));
        // A key the manifest does have uses its stored value as the code id.
        assertEquals("a5f0000000001", r.data.get(3).optString("code_id"));
    }

    @Test
    public void nativeAdIsPlacedInTheDecorViewForEachShowForm() {
        Results load = new Results();
        LrSmallApi.loadInfoNativeAd(activity, "native_pos", "", 300, 200, Constants.UNIT_PX, load::result);
        load.await(1);
        assertEquals(Arrays.asList(200), load.codes);

        Results show = new Results();
        LrSmallApi.showInfoNativeAd(activity, "native_pos", "", 300, 200, 10, 20, Constants.UNIT_PX, show::result);
        show.await(3);   // 207 show, 203 impression, 200 the next ad loaded
        assertEquals(Arrays.asList(207, 203, 200), show.codes);
        // Pixels are used as given: 300x200 at x 10, y 20.
        assertPlaced(300, 200, 10, 20);
        // The ad view is the first child of the container's first child.
        View ad = ((ViewGroup) adContent().getChildAt(0)).getChildAt(0);
        assertTrue(ad.getBackground() instanceof ColorDrawable);   // a solid placeholder that shows

        // 100x50 dp at density 3, centred on a 1080x1920 screen
        LrSmallApi.showInfoNativeAd(activity, "native_pos", "", 100, 50, Constants.CENTER, Constants.CENTER,
                Constants.UNIT_DP, new Results()::result);
        // This show and the next pass a throwaway Results, so only placement is asserted, not
        // answer codes.
        Results.until(() -> true);
        // At density 3, 100 dp is 300 px and 50 dp is 150 px; centring on 1080x1920 gives x (1080
        // - 300) / 2 = 390 and y (1920 - 150) / 2 = 885.
        assertPlaced(300, 150, 390, 885);

        // 50% x 10% of the screen, at none + offsets of 10% of the width and 5% of the height
        LrSmallApi.showInfoNativeAd(activity, "native_pos", "", 50, 10, Constants.NONE, Constants.NONE, 10, 5,
                Constants.UNIT_PER, new Results()::result);
        Results.until(() -> true);
        // Width 50% of 1080 is 540 and height 10% of 1920 is 192; offsets of 10% of 1080 and 5% of
        // 1920 give x 108 and y 96.
        assertPlaced(540, 192, 108, 96);
    }

    @Test
    public void closeInfoStreamAdEmptiesTheContainer() {
        Results show = new Results();
        LrSmallApi.showInfoNativeAd(activity, "native_pos", "", 300, 200, 0, 0, Constants.UNIT_PX, show::result);
        // After two answers, the container holds exactly one child.
        show.await(2);
        assertEquals(1, adContent().getChildCount());
        LrSmallApi.closeInfoStreamAd(activity);
        // Checked right after the call with no wait, so closing must remove the child
        // synchronously.
        assertEquals(0, adContent().getChildCount());
    }

    @Test
    public void destroyReachesTheNativeAdOnScreen() {
        Results show = new Results();
        LrSmallApi.showInfoNativeAd(activity, "native_pos", "", 300, 200, 0, 0, Constants.UNIT_PX, show::result);
        show.await(3);
        Results.until(() -> true);
        View ad = ((ViewGroup) adContent().getChildAt(0)).getChildAt(0);
        ad.performClick();
        // A click before destroy must arrive as the latest code, 202.
        assertEquals(202, show.lastCode());
        LrSmallApi.onDestroy(activity);
        // The answer count is taken before the second click; an unchanged count afterwards shows
        // onDestroy cut off click reporting.
        int answers = show.size();
        ad.performClick();   // a destroyed ad no longer reports clicks
        assertEquals(answers, show.size());
    }

    @Test
    public void buyWithAsyncCallbackUrlEndsAtPayFinish() {
        Results pay = new Results();
        // Passes a notify URL and leaves the order unpaid.
        buy("http://127.0.0.1/notify", pay);
        BackendStub.Order order = confirmAndOpenThePayPage();
        assertEquals("cp-1", order.cpTradeSn);
        assertEquals("600", order.money);
        assertEquals("gem60", order.commodityId);
        // The backend order must record each buy argument, including the notify URL.
        assertEquals("http://127.0.0.1/notify", order.request.get("notify_url"));
        // The server field takes the second server argument, "s9", not "S9".
        assertEquals("s9", order.request.get("server"));
        assertEquals("r7", order.request.get("role_id"));
        finishThePayPage();
        pay.await(1);
        // With the order left unpaid, finishing the page yields only 103.
        assertEquals(Arrays.asList(103), pay.codes);
    }

    @Test
    public void buyPaidOrderAnswersFinishThenOk() {
        Results pay = new Results();
        buy("", pay);
        BackendStub.Order order = confirmAndOpenThePayPage();
        // Marking the order paid before the page finishes makes pay follow 103 with 0.
        backend.markPaid(order.orderSn);
        finishThePayPage();
        JSONObject paid = pay.await(2);
        assertEquals(Arrays.asList(103, 0), pay.codes);
        // The 0 answer carries the backend order number and the caller's order id.
        assertEquals(order.orderSn, paid.optString("pay_bn_oid"));
        assertEquals("cp-1", paid.optString("pay_cp_oid"));
        // The purchase entry ends with 6, the 600 passed to buy divided by 100, as the pay dialog
        // also shows it.
        assertTrue(AppLog.EVENTS.contains("purchase gold Gems gem60 2 bn ￥ true 6"));
    }

    @Test
    public void exitAnswers101WhenTheUserConfirms() {
        Results exit = new Results();
        LrSmallApi.exit(activity, exit::result);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Opening the dialog alone must not answer; only the user's choice does.
        assertEquals(0, exit.size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        exit.await(1);
        // Confirming answers exactly once, with 101.
        assertEquals(Arrays.asList(101), exit.codes);
    }

    @Test
    public void clientInfoCarriesBnsIds() {
        Results info = new Results();
        LrSmallApi.getClientInfo(info::result);
        JSONObject data = info.await(1);
        assertEquals(0, info.lastCode());
        // The uid must match the one init answered in setUp.
        assertEquals(initData.optString("uid"), data.optString("uid"));
        assertEquals("1001", data.optString("app_id"));
        assertEquals("demo", data.optString("channel"));
        assertEquals("1.2.3.2", data.optString("sdk_version"));
        // Matches the versionName set on the package in setUp.
        assertEquals("2.3.4", data.optString("game_version"));
    }

    @Test
    public void channelIdIsEmptyWhenTheManifestHasNoChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removes LR_CHANNEL from the app's manifest metadata so the channel lookup finds none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("LR_CHANNEL");
        Field cached = LrSdkInfo.class.getDeclaredField("channelId");  // read once per process
        cached.setAccessible(true);
        Object channel = cached.get(null);
        // Clearing the cached value forces getChannelId to read the manifest again.
        cached.set(null, null);
        try {
            assertEquals("", LrSdkInfo.getChannelId(app));
        } finally {
            // Restored even on failure, because the static cache outlives this test and later
            // tests in the process read it.
            cached.set(null, channel);
        }
    }

    @Test
    public void postEventReachesTheMediaAndTheBackend() {
        Map<String, Object> params = new HashMap<>();
        // The three role constants are sent as their own fields rid, rn and rl; only the other
        // keys go into extra.
        params.put(Constants.ROLE_ID, "r7");
        params.put(Constants.ROLE_NAME, "Ann");
        params.put(Constants.ROLE_LEVEL, "12");
        params.put("stage", "3");
        LrSmallApi.postEvent(activity, "level_up", params);
        LrSmallApi.postEvent(activity, "shop_open", "{\"from\":\"menu\"}");
        LrSmallApi.postEvent(activity, "login");
        // Events reach the backend asynchronously, so this waits until all three are recorded.
        Results.until(() -> event("login") != null && event("shop_open") != null && event("level_up") != null);
        Map<String, String> levelUp = event("level_up");
        assertEquals("r7", levelUp.get("rid"));
        assertEquals("Ann", levelUp.get("rn"));
        assertEquals("12", levelUp.get("rl"));
        // After the role fields are taken out, only "stage" is left in extra.
        assertEquals("{\"stage\":\"3\"}", levelUp.get("extra"));
        assertEquals("{\"from\":\"menu\"}", event("shop_open").get("extra"));
        assertTrue(AppLog.EVENTS.contains("event shop_open {\"from\":\"menu\"}"));
        assertTrue(AppLog.EVENTS.contains("event login"));
        // Matched by prefix and contains, because JSON built from a HashMap has no fixed key
        // order.
        assertTrue(AppLog.EVENTS.stream().anyMatch(e -> e.startsWith("event level_up {") && e.contains("\"stage\":\"3\"")));
    }

    @Test
    public void gotoBrowserStartsActionView() {
        LrSmallApi.gotoBrowser(activity, "https://example.com/page");
        // Robolectric records started intents instead of launching them, so the intent can be read
        // back.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/page", intent.getDataString());
    }

    // ---------- helpers ----------

    private void buy(String asyncCallbackUrl, Results pay) {
        // Buys 600 of gem60, count 2, for role r7 on server S9/s9; asyncCallbackUrl is the only
        // argument that varies between tests.
        LrSmallApi.buy(activity, "cp-1", 600, "gem60", "Gems", 2, "60 gems", "r7", "Ann", "12", "1",
                "S9", "s9", "guild", 0, asyncCallbackUrl, "", pay::result);
    }

    /** Clicks the pay dialog's confirm; returns the order it created once the pay page is open. */
    private BackendStub.Order confirmAndOpenThePayPage() {
        // The order count before confirming lets the wait below spot the one new order.
        int before = backend.orders().size();
        // The pay dialog appears asynchronously, and its Dialog must exist before its views can be
        // found.
        Results.until(() -> payDialog() != null && payDialog().getDialog() != null);
        // The 600 passed to buy is shown divided by 100, as "6.0".
        assertEquals("6.0", ((android.widget.TextView) payDialog().getDialog().findViewById(id("bn_tv_product_amount"))).getText().toString());
        payDialog().getDialog().findViewById(id("bn_btn_ok")).performClick();
        // Waits for both the nested pay page and a new backend order; the newest order is taken as
        // the one just created.
        Results.until(() -> payPage() != null && backend.orders().size() > before);
        List<BackendStub.Order> orders = backend.orders();
        return orders.get(orders.size() - 1);
    }

    /** The pay page answers as a page does: it navigates to f23ed13e://pclose/1. */
    private void finishThePayPage() {
        WebView web = find(payPage().getDialog().getWindow().getDecorView(), WebView.class);
        // The link is handed straight to the WebViewClient the SDK installed, without any page
        // load.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "f23ed13e://pclose/1");
    }

    private DialogFragment payDialog() {
        // Null until the pay dialog has been added under the tag "pay".
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("pay");
    }

    private DialogFragment payPage() {
        DialogFragment pay = payDialog();
        // The pay page is a child fragment of the pay dialog; null when either one is absent.
        return pay == null ? null : (DialogFragment) pay.getChildFragmentManager().findFragmentByTag("payweb");
    }

    private int id(String name) {
        // Looks up an id by name in the app's package; 0 when no such id exists.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private AdViewGroup adContent() {
        // The native container is looked up on the decor view; null when no ad has been shown.
        return activity.getWindow().getDecorView().findViewById(id("ad_content"));
    }

    private void assertPlaced(int w, int h, int x, int y) {
        AdViewGroup box = adContent();
        assertNotNull(box);
        // The container must be a direct child of the decor view.
        assertEquals(activity.getWindow().getDecorView(), box.getParent());
        // Compares layout width and height and the truncated on-screen x and y with the expected
        // values, in that order.
        assertEquals(Arrays.asList(w, h, x, y), Arrays.asList(box.getLayoutParams().width,
                box.getLayoutParams().height, (int) box.getX(), (int) box.getY()));
        // The container must hold an ad view, not just exist.
        assertTrue(box.getChildCount() > 0);
    }

    private Map<String, String> event(String name) {
        // Returns the first recorded event with the name; null when none has arrived yet.
        for (Map<String, String> e : backend.events()) {
            if (name.equals(e.get("event"))) {
                return e;
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order, starting with v itself; returns the first match or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
