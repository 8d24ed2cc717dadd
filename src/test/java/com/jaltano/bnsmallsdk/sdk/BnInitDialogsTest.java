/*
 * Runs init against server answers that ask for an optional update and a real-name check, then
 * tests the update dialogs and the downloaders on their own. The first test edits the stub's init
 * answer, runs the permission step and then init, and works the resulting dialogs by fragment tag
 * and by resource ids looked up through UIManager. The other tests show the update dialog a second
 * time, destroy an activity while a download dialog is open, resume a download over a partial file
 * against a local HttpServer, and start an ad download from the application context. Asynchronous
 * work is awaited with Results.until or by idling Robolectric's main looper.
 */
package com.jaltano.bnsmallsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.bnsmallsdk.small.download.BnDownloadHelper;
import com.jaltano.bnsmallsdk.small.download.UpdateModel;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.UpdateDialogFragment;
import com.jaltano.bnsmallsdk.widget.UpdateDlDialogFragment;
import com.jaltano.stub.server.BackendStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Init when the server asks for more: an optional update (dialog, init goes on) and a real-name check for a
 * user not yet verified (dialog, verification, adult goes on). The minor path ends the process: not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class BnInitDialogsTest {

    @Test
    public void initShowsTheUpdateAndRealNameDialogsTheServerAsksFor() throws Exception {
        BackendStub stub = Backend.start();
        // The stub's init answer for app 1001 is edited before init. update.state "1" with
        // update_type "0" asks for the optional update, and real_name.state 1 with is_realname 0
        // asks for verification of an unverified user.
        BackendStub.Init asked = stub.app("1001").init;
        asked.update.state = "1";
        asked.update.update_type = "0";
        asked.real_name.state = 1;
        asked.real_name.is_realname = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Results permission = new Results();
        // The permission step is awaited before init starts, the same order used by the other init
        // tests.
        BnQdSDK.getInstance().onRequestRunPermission(activity, null, permission);
        permission.await(1);
        Results init = new Results();
        BnQdSDK.getInstance().init(activity, new HashMap<>(), init);
        init.await(1);
        // Init still reports code 1 while both dialogs are pending, because an optional update
        // lets init continue.
        assertEquals(1, init.lastCode());

        Fragment update = activity.getFragmentManager().findFragmentByTag("update");
        assertNotNull(update);
        assertEquals("下次再说", ((Button) find(update.getView(), "yh_btn_close")).getText().toString());
        // Idling the main looper lets layout run so the dialog has a measured width: 320 dp times
        // the display density, for example 320 px at density 1.0 or 640 px at 2.0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Math.round(320 * activity.getResources().getDisplayMetrics().density), update.getView().getWidth());

        Fragment verify = activity.getFragmentManager().findFragmentByTag("verify_name");
        assertNotNull(verify);
        // The form is a child fragment under the same tag, so its views are found through the
        // dialog's child fragment manager.
        View form = verify.getChildFragmentManager().findFragmentByTag("verify_name").getView();
        ((EditText) find(form, "bn_edt_name")).setText("张三");
        ((EditText) find(form, "bn_edt_code")).setText("110105199001011232");
        find(form, "yh_btn_sure").performClick();
        // Waits until the latest toast shows the success text, which appears once the verification
        // request has been answered.
        Results.until(() -> "实名认证成功。".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = stub.received("/v1/user/real-name-verification").get(0);
        assertEquals("张三", sent.get("name"));
        assertEquals("110105199001011232", sent.get("id_card"));
        // Idling lets the verify dialog be removed. init.size() staying 1 shows that verification
        // sent no second init result.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("verify_name"));
        assertEquals(1, init.size());
    }

    @Test
    public void updateDialogShowsAgainAfterItWasDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateDialogFragment update = UpdateDialogFragment.newInstance();
        update.setData("0", "<p>1.1</p>", "https://example.com/app.apk");
        update.show(activity.getFragmentManager(), "update");
        // executePendingTransactions makes each show and dismiss take effect at once, so the
        // second show acts on a fragment that has really been removed.
        activity.getFragmentManager().executePendingTransactions();
        update.dismiss();
        activity.getFragmentManager().executePendingTransactions();
        update.show(activity.getFragmentManager(), "update");
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(update.getDialog().isShowing());
    }

    @Test
    public void downloadDialogLetsItsActivityBeDestroyedAfterSavingState() throws Exception {
        // A bound ServerSocket that is never served gives the download a port that never answers.
        // The dialog therefore stays busy while the activity is paused, stopped, saved and
        // destroyed, and the test passes if none of these steps throws.
        try (ServerSocket silent = new ServerSocket(0)) {
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            UpdateDlDialogFragment download = UpdateDlDialogFragment.newInstance();
            download.setData("http://127.0.0.1:" + silent.getLocalPort() + "/app.apk");
            download.show(controller.get().getFragmentManager(), "update_loading_dialog");
            controller.get().getFragmentManager().executePendingTransactions();
            controller.pause().stop().saveInstanceState(new Bundle()).destroy();
        }
    }

    /**
     * Resource ids are resolved by name through UIManager.getID, using the context of the given
     * view.
     */
    private static View find(View root, String id) {
        return root.findViewById(UIManager.getID(root.getContext(), id));
    }

    @Test
    public void updateDownloadOverAPartFileHeedsTheAnswersStatus() throws Exception {
        // Port 0 lets the system pick a free port. Only /full.apk gets its 10-byte body; every
        // other path gets "not found", 9 bytes, so choosing the status from the body length sends
        // 200 for the first and 404 for the rest.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().equals("/full.apk") ? "whole file".getBytes(StandardCharsets.UTF_8)
                    : "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body.length == 10 ? 200 : 404, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        files.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            for (String name : new String[]{"missing.apk", "full.apk"}) {
                String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/" + name;
                // The partial file is named by the MD5 of the URL inside the external "update"
                // directory. Writing "part" there first gives each download an existing part to
                // resume from.
                File part = new File(activity.getExternalFilesDir("update"), HashUtils.md5(url));
                Files.write(part.toPath(), "part".getBytes(StandardCharsets.UTF_8));
                List<String> heard = Collections.synchronizedList(new ArrayList<>());
                // The proxy records every listener call except loading, and appends the first
                // argument to fail, giving for example "fail404".
                new UpdateModel(activity).update(url, (DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{DownloadListener.class}, (p, m, a) -> {
                            if (!m.getName().equals("loading")) {
                                heard.add(m.getName() + (m.getName().equals("fail") ? a[0] : ""));
                            }
                            return null;
                        }));
                // Waits for either outcome: a 404 failure or completion.
                Results.until(() -> heard.contains("fail404") || heard.contains("complete"));
                // an error answer leaves the part as it was; a whole file sent despite the range replaces it
                assertEquals(name.equals("full.apk") ? "whole file" : "part", new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8));
                // missing.apk must produce only fail404, with no start, and full.apk must produce
                // start followed by complete.
                assertEquals(name.equals("full.apk") ? Arrays.asList("start", "complete") : Collections.singletonList("fail404"), heard);
            }
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void adDownloadStartedFromTheApplicationContextInstallsTheApk() throws Exception {
        BackendStub stub = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // The download is built on the application context rather than an activity. It fetches the
        // stub's /media/game.apk into a new temp directory.
        new BnDownloadHelper.Builder(app).setUrl(stub.base() + "/media/game.apk")
                .setPath(Files.createTempDirectory("bn-ad").toString())
                .setOnDownloadListener((BnDownloadHelper.OnDownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{BnDownloadHelper.OnDownloadListener.class}, (p, m, a) -> {
                            heard.add(m.getName());
                            return null;
                        }))
                .build().download();
        Results.until(() -> heard.contains("startInstall"));
        // The list of recorded calls serves as the failure message if installError was reported
        // alongside startInstall.
        assertFalse(heard.toString(), heard.contains("installError"));
        // Installing must start an ACTION_VIEW activity with the APK MIME type, which the shadow
        // application captures.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
