/*
 * Tests the network layer in two ways. BnHttpCallBack is fed hand-built 200 responses to check how
 * the envelope is split between onSuccess and onError. BnHttpHelper sends real requests to the
 * backend stub or to small local HttpServers that answer 503 on demand. Every answer from either
 * path is appended to the shared got list as four entries, and tests clear the list between steps.
 * Answers posted to the main looper only land once it is idled, so tests idle it or poll with
 * Results.until before reading got.
 */
package com.jaltano.basecompose.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.stub.server.BackendStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The server envelope {"code","msg","data"}: code 1 to onSuccess with data typed by T, anything else to onError. */
@RunWith(RobolectricTestRunner.class)
public class BnHttpCallBackTest {

    /** kind, data, code, msg of each answer, in order. */
    private final List<Object> got = Collections.synchronizedList(new ArrayList<>());

    /**
     * Appends four entries per answer, so n answers make 4n entries and got keeps the order in
     * which answers came.
     */
    private void rec(String kind, Object data, int code, String msg) {
        got.addAll(Arrays.asList(kind, data, code, msg));
    }

    /**
     * Wraps body in a 200 OK JSON response and calls onResponse directly with a null Call. The
     * main looper is then idled so that anything the callback posted there has run before got is
     * read.
     */
    private void feed(BaseCallBack<?> callBack, String body) throws IOException {
        Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body)).build();
        callBack.onResponse(null, response);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeOneGivesDataTypedByTheSubclassToOnSuccess() throws IOException {
        // Only service_time is read back, through the entity's getter, to show that data was
        // parsed into the subclass's type.
        feed(new BnHttpCallBack<ServiceTimeEntity>() {
            @Override public void onSuccess(ServiceTimeEntity d, int c, String m) { rec("ok", d.getService_time(), c, m); }
            @Override public void onError(ServiceTimeEntity d, int c, String m) { rec("err", d, c, m); }
        }, "{\"code\":1,\"msg\":\"fine\",\"data\":{\"service_time\":\"abc\"}}");
        feed(new BnHttpCallBack<List<AdObtainV2Entity>>() {
            // The list has two entries, so size plus the second entry's adunion_adid gives "2b".
            @Override public void onSuccess(List<AdObtainV2Entity> d, int c, String m) { rec("ok", d.size() + d.get(1).getAdunion_adid(), c, m); }
            @Override public void onError(List<AdObtainV2Entity> d, int c, String m) { rec("err", d, c, m); }
        }, "{\"code\":1,\"msg\":\"\",\"data\":[{\"adunion_adid\":\"a\"},{\"adunion_adid\":\"b\",\"sort\":2}]}");
        // With T as String, the data object reaches onSuccess as its JSON text, not as a parsed
        // value.
        feed(new BnHttpCallBack<String>() {
            @Override public void onSuccess(String d, int c, String m) { rec("ok", d, c, m); }
            @Override public void onError(String d, int c, String m) { rec("err", d, c, m); }
        }, "{\"code\":1,\"msg\":\"\",\"data\":{\"k\":[1,\"v\"]}}");
        assertEquals(Arrays.asList("ok", "abc", 1, "fine", "ok", "2b", 1, "", "ok", "{\"k\":[1,\"v\"]}", 1, ""), got);
    }

    @Test
    public void otherCodesAndUnreadableBodiesGoToOnError() throws IOException {
        BnHttpCallBack<String> callBack = new BnHttpCallBack<String>() {
            @Override public void onSuccess(String d, int c, String m) { rec("ok", d, c, m); }
            @Override public void onError(String d, int c, String m) { rec("err", d, c, m); }
        };
        feed(callBack, "{\"code\":2,\"msg\":\"no\",\"data\":\"x\"}");
        assertEquals(Arrays.asList("err", "x", 2, "no"), got);
        got.clear();
        // This body is not JSON at all, and it must still reach onError.
        feed(callBack, "<html>502 Bad Gateway</html>");
        assertEquals("err", got.get(0));
        assertFalse("parse failure must not use a caller's code: " + got, Arrays.asList(1, 2, 3).contains(got.get(2)));
    }

    /** Answers of BnHttpHelper: the body on success, the status (or -1) on error. */
    private final BaseCallBack<Object> answer = new BaseCallBack<Object>() {
        // Overrides onResponse itself, so the raw body and HTTP status are recorded without any
        // envelope parsing. The message slot is always recorded as empty.
        @Override public void onResponse(Call call, Response response) throws IOException { rec("ok", response.body().string(), response.code(), ""); }
        @Override public void onError(Object d, int c, String m) { rec("err", d, c, ""); }
    };

    @Test
    public void synchronousPostHandsTheBodyOrAnErrorToTheCallback() throws Exception {
        BackendStub stub = Backend.start();
        // The stub's service-time reply is a JSON envelope, so the recorded body starts with its
        // code field.
        new BnHttpHelper.Builder().build().doSynPost(stub.base() + "/v1/service-time", new HashMap<>(), answer);
        assertEquals("ok", got.get(0));
        assertTrue(String.valueOf(got.get(1)).startsWith("{\"code\""));
        got.clear();
        // Nothing listens on port 1 locally, so the connection fails, and a null params map is
        // accepted. The failure is posted to the main looper, hence the idle, and it arrives with
        // null data and code -1.
        new BnHttpHelper.Builder().build().doSynPost("http://127.0.0.1:1/v1/service-time", null, answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("err", null, -1, ""), got);
        got.clear();
        // retry always: a server failing a few thousand times in a row is asked again until it answers
        AtomicInteger asked = new AtomicInteger();
        HttpServer flaky = failing(3000, asked);
        try {
            // Keeps retrying failed requests. 3000 answers of 503 and then one 200 make 3001
            // requests in all, and the final answer is a 200 with an empty body.
            BnHttpHelper helper = new BnHttpHelper.Builder().setRequestTime(BnHttpHelper.HTTP_RETRY_ALWAYS, true).build();
            // The synchronous post runs on its own thread with a 256 KB stack, and the test waits
            // at most 60 seconds for it. All of the thousands of retries must fit in that stack
            // and that time.
            Thread worker = new Thread(null, () -> helper.doSynPost("http://127.0.0.1:" + flaky.getAddress().getPort() + "/", null, answer), "syn", 256 * 1024);
            worker.start();
            worker.join(60000);
        } finally {
            flaky.stop(0);
        }
        assertEquals(Arrays.asList("ok", "", 200, ""), got);
        assertEquals(3001, asked.get());
    }

    @Test
    public void getSendsEncodedParametersAfterTheUrlsOwnQuery() throws Exception {
        BackendStub stub = Backend.start();
        HashMap<String, Object> params = new HashMap<>();
        params.put("q", "a b&c=d 中");
        // The URL already carries ?x=1. The added q holds a space, &, = and a non-ASCII character,
        // which must be encoded so the stub decodes exactly x=1 and one q with that value.
        new BnHttpHelper.Builder().build().doGet(stub.base() + "/v1/share/info?x=1", params, answer);
        // doGet answers asynchronously, so the test waits until an answer is recorded before
        // reading what the stub received.
        Results.until(() -> !got.isEmpty());
        Map<String, String> sent = stub.received("/v1/share/info").get(0);
        assertEquals("1", sent.get("x"));
        assertEquals("a b&c=d 中", sent.get("q"));
    }

    @Test
    public void everyPostThroughOneHelperGetsTheFullRetryBudget() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer down = failing(Integer.MAX_VALUE, asked);
        try {
            String url = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
            BnHttpHelper helper = new BnHttpHelper.Builder().setRequestTime(1, true).build();
            // setRequestTime(1, true) gives one retry. Each post makes two requests, both answered
            // 503, so two posts make four requests and two error answers carrying 503. The second
            // post must get the same budget as the first.
            helper.doPost(url, null, answer);
            Results.until(() -> got.size() == 4);
            helper.doPost(url, null, answer);
            Results.until(() -> got.size() == 8);
        } finally {
            down.stop(0);
        }
        assertEquals(Arrays.asList("err", null, 503, "", "err", null, 503, ""), got);
        assertEquals(4, asked.get());
    }

    /** A local server answering 503 to its first requests (counted in asked) and 200 with no body after. */
    private static HttpServer failing(int failures, AtomicInteger asked) throws IOException {
        // Port 0 binds any free local port, which callers read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            // asked counts every request, so request failures+1 is the first to get 200. A length
            // of -1 sends the headers with no body.
            ex.sendResponseHeaders(asked.incrementAndGet() <= failures ? 503 : 200, -1);
            ex.close();
        });
        server.start();
        return server;
    }
}
