/*
 * Checks, under Robolectric, the JSON bridge an engine uses to drive the SDK. A stub backend is
 * started, storage and phone permissions are granted, and BnEngineAdapter is bound to an activity
 * and a proxy callback. Each adapter call takes a JSON string, and the test waits for the matching
 * callback method's first JSON answer before asserting on it. Init comes first, and the save and
 * read checks run on the SDK it set up.
 */
package com.jaltano.bnsmallsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.stub.server.BackendStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An engine drives the SDK through BnEngineAdapter with JSON strings and gets JSON strings back.
 */
@RunWith(RobolectricTestRunner.class)
public class BnEngineAdapterTest {

    /** The results each BnEngineCallBack method received, by method name. */
    private final Map<String, List<String>> answers = new ConcurrentHashMap<>();

    @Test
    public void engineInitsAndSavesAndReadsGameDataThroughJson() throws Exception {
        BackendStub stub = Backend.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A dynamic proxy implements every BnEngineCallBack method at once. Whatever method is
        // called, its first argument is taken as the JSON result and appended under the method's
        // name, so the test needs no hand-written implementation of the interface.
        BnEngineCallBack callBack = (BnEngineCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BnEngineCallBack.class}, (proxy, method, args) -> {
                    // computeIfAbsent creates one list per method name even when callbacks arrive
                    // together. The cast assumes each callback passes a single String.
                    answers.computeIfAbsent(method.getName(), k -> new CopyOnWriteArrayList<>()).add((String) args[0]);
                    return null;
                });
        BnEngineAdapter engine = BnEngineAdapter.getInstance();
        engine.initEngine(activity, callBack);

        // The gameVersion sent here must reach the server as the "gv" parameter of the first
        // /v1/initial request.
        engine.sdkInit("{\"gameVersion\":\"2.1.0\"}");
        JSONObject init = new JSONObject(answer("sdkInitCallBack"));
        assertEquals(1, init.getInt("code"));
        assertEquals("1001", init.getString("app_id"));
        assertEquals("2.1.0", stub.received("/v1/initial").get(0).get("gv"));

        engine.sdkSaveData("{\"level\":5}");
        assertEquals(1, new JSONObject(answer("sdkSaveDataCallBack")).getInt("code"));
        engine.sdkGetData();
        // The answer's "data" field is itself a JSON string, so it is parsed a second time to read
        // level 5.
        JSONObject data = new JSONObject(answer("sdkGetDataCallBack"));
        assertEquals(1, data.getInt("code"));
        assertEquals(5, new JSONObject(data.getString("data")).getInt("level"));
    }

    /**
     * Waits through Results.until for the named callback to fire once, then returns its first
     * answer; any later answers for that method are ignored.
     */
    private String answer(String method) {
        Results.until(() -> answers.containsKey(method));
        return answers.get(method).get(0);
    }
}
