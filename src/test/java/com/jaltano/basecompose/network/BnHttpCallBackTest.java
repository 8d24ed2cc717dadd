package com.jaltano.basecompose.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The server envelope {"code","msg","data"}: code 1 to onSuccess with data typed by T, anything else to onError. */
@RunWith(RobolectricTestRunner.class)
public class BnHttpCallBackTest {

    /** kind, data, code, msg of each answer, in order. */
    private final List<Object> got = new ArrayList<>();

    private void rec(String kind, Object data, int code, String msg) {
        got.addAll(Arrays.asList(kind, data, code, msg));
    }

    private void feed(BaseCallBack<?> callBack, String body) throws IOException {
        Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body)).build();
        callBack.onResponse(null, response);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void codeOneGivesDataTypedByTheSubclassToOnSuccess() throws IOException {
        feed(new BnHttpCallBack<ServiceTimeEntity>() {
            @Override public void onSuccess(ServiceTimeEntity d, int c, String m) { rec("ok", d.getService_time(), c, m); }
            @Override public void onError(ServiceTimeEntity d, int c, String m) { rec("err", d, c, m); }
        }, "{\"code\":1,\"msg\":\"fine\",\"data\":{\"service_time\":\"abc\"}}");
        feed(new BnHttpCallBack<List<AdObtainV2Entity>>() {
            @Override public void onSuccess(List<AdObtainV2Entity> d, int c, String m) { rec("ok", d.size() + d.get(1).getAdunion_adid(), c, m); }
            @Override public void onError(List<AdObtainV2Entity> d, int c, String m) { rec("err", d, c, m); }
        }, "{\"code\":1,\"msg\":\"\",\"data\":[{\"adunion_adid\":\"a\"},{\"adunion_adid\":\"b\",\"sort\":2}]}");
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
        feed(callBack, "<html>502 Bad Gateway</html>");
        assertEquals("err", got.get(0));
        assertFalse("parse failure must not use a caller's code: " + got, Arrays.asList(1, 2, 3).contains(got.get(2)));
    }
}
