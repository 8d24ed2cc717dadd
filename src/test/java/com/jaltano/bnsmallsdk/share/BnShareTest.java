/*
 * Tests BnQdSDK.share with an init answer that carries both a WeChat and a QQ app id. The sheet
 * opens as a DialogFragment tagged share, and a tapped row requests /v1/share/info on the stub
 * before handing off to the target app. A single stub and a single BN init are shared by every
 * test in the JVM through the static stub field. The static helpers are also used by
 * BnShareQqOnlyTest, which replaces that field with its own init. WeChat requests are read from
 * WXAPIFactory.SENT_REQUESTS, which keeps growing across tests.
 */
package com.jaltano.bnsmallsdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.stub.server.BackendStub;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** BN share with both WeChat and QQ app ids in the init data: the sheet, the share info, the targets. */
@RunWith(RobolectricTestRunner.class)
public class BnShareTest {

    /**
     * The field is static and package-visible, so it outlives each test instance and
     * BnShareQqOnlyTest can assign it too.
     */
    static BackendStub stub;

    @Before
    public void initOnce() throws Exception {
        // JUnit runs @Before on a fresh instance for every test, and this check limits the backend
        // start and BN init to the first one.
        if (stub == null) {
            stub = initBn(null);
        }
    }

    /** Starts the backend (after {@code settings} changed its data, when given) and inits BN as a game does. */
    static BackendStub initBn(java.util.function.Consumer<BackendStub> settings) throws Exception {
        BackendStub backend = Backend.start();
        // settings runs after Backend.start and before init, so a change such as clearing
        // wxshare_appid shapes the init answer.
        if (settings != null) {
            settings.accept(backend);
        }
        // The grant comes before initBn because init is refused until both permissions are
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Backend.initBn(activity);
        return backend;
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The package is registered with the shadow PackageManager, so a lookup of the share
        // target finds it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The game calls share on its Activity; the sheet opens there and the row at {@code position} is tapped. */
    static Activity shareAndTap(String extra, Results results, int position) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BnQdSDK.getInstance().share(game, extra, results);
        // The sheet is shown through the fragment manager after share returns, so the test idles
        // the looper until the tag appears.
        Results.until(() -> game.getFragmentManager().findFragmentByTag("share") != null);
        DialogFragment sheet = (DialogFragment) game.getFragmentManager().findFragmentByTag("share");
        // The grid's id is looked up by name at run time through getIdentifier, in the game's
        // package.
        GridView grid = (GridView) sheet.getDialog().findViewById(
                game.getResources().getIdentifier("bn_gv", "id", game.getPackageName()));
        // The click passes a view from the adapter for position, with position as both the
        // position and the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return game;
    }

    static String lastShareInfoType() {
        java.util.List<java.util.Map<String, String>> asked = stub.received("/v1/share/info");
        // This returns the type parameter of the newest /v1/share/info request. It throws if no
        // share info was asked for yet.
        return asked.get(asked.size() - 1).get("type");
    }

    @Test
    public void weChatGetsTheServersShareAndItsAnswerReachesTheGame() throws Exception {
        install("com.tencent.mm");
        // Changing the title on the stub's type 2 share shows that the message sent to WeChat
        // comes from the server's answer.
        BackendStub.Share info = stub.app("1001").share.get("2");
        info.title = "微信标题";
        // The count is taken before sharing so that this test's request is found at index sent,
        // whatever earlier tests added.
        int sent = WXAPIFactory.SENT_REQUESTS.size();
        Results results = new Results();
        Activity game = shareAndTap("ex-wx", results, 0);
        Results.until(() -> WXAPIFactory.SENT_REQUESTS.size() > sent);

        assertEquals("2", lastShareInfoType());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(sent);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("微信标题", req.message.title);
        // The stub's jump_url holds a {base} placeholder that resolves to the stub's own address.
        assertEquals(info.jump_url.replace("{base}", stub.base()), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Nothing is answered yet, because the result waits for WeChat to come back.
        assertEquals(0, results.size());

        // WeChat opens over the game, answers through BnWXEntryActivity, then the game comes back.
        BnQdSDK.getInstance().onStop(game);
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), BnWXEntryActivity.class).putExtra("errCode", 0);
        // The entry activity finishes as soon as it is created, and the answer is still held back
        // while the game is stopped.
        assertTrue(Robolectric.buildActivity(BnWXEntryActivity.class, answer).create().get().isFinishing());
        assertEquals(0, results.size());
        // The game's answer, code 1 with the share type and extra echoed, arrives only once the
        // game resumes.
        BnQdSDK.getInstance().onResume(game);
        JSONObject data = results.await(1);
        assertEquals(1, results.lastCode());
        assertEquals("2", data.getString("type"));
        assertEquals("ex-wx", data.getString("extra"));
    }

    @Test
    public void qqAnswersTheGame() throws Exception {
        install("com.tencent.mobileqq");
        Results results = new Results();
        // With both ids in the sheet, the test expects row 2 to share through QQ. In the QQ-only
        // sheet QQ is row 0.
        shareAndTap("ex-qq", results, 2);
        JSONObject data = results.await(1);
        assertEquals(1, results.lastCode());
        assertEquals("3", lastShareInfoType());
        assertEquals("3", data.getString("type"));
        assertEquals("ex-qq", data.getString("extra"));
    }

    @Test
    public void shareInfoRefusedByTheServerFailsWithItsMessage() throws Exception {
        install("com.tencent.mm");
        // Type 2 is removed so that the stub refuses it. The finally block puts it back, because
        // the stub and its data are shared by the later tests.
        BackendStub.Share info = stub.app("1001").share.remove("2");
        int sent = WXAPIFactory.SENT_REQUESTS.size();
        try {
            Results results = new Results();
            shareAndTap("ex-no", results, 1);
            JSONObject data = results.await(1);
            assertEquals(0, results.lastCode());
            // The assertion message is the SDK's msg, so a failure shows what it answered instead.
            assertTrue(data.getString("msg"), data.getString("msg").endsWith("no share for type 2"));
            assertFalse(data.has("type"));
            assertEquals("ex-no", data.getString("extra"));
            // The refusal stops the share before anything is sent to WeChat.
            assertEquals(sent, WXAPIFactory.SENT_REQUESTS.size());
        } finally {
            stub.app("1001").share.put("2", info);
        }
    }

    /** Recreated with its game (e.g. on rotation), the sheet has no rows or answer to give and closes. */
    @Test
    public void sheetClosesWhenItsGameIsRecreated() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        BnQdSDK.getInstance().share(game.get(), "ex-turn", new Results());
        Results.until(() -> game.get().getFragmentManager().findFragmentByTag("share") != null);
        // recreate destroys the game Activity and builds a new one, and the sheet is restored
        // along with it.
        game.recreate();
        Results.until(() -> game.get().getFragmentManager().findFragmentByTag("share") == null);
    }
}
