package com.jaltano.bnsmallsdk.testing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.stub.server.BackendStub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.HashMap;

/**
 * Starts the backend stand-in (BackendStub, fresh settings and state) and points every public non-final
 * Constant.URL_* at it, replacing the scheme and host of each. Call it in a test's setup.
 */
public final class Backend {

    /**
     * The single running stub; start stops the old one before creating the next.
     */
    private static BackendStub stub;

    private Backend() {
    }

    public static synchronized BackendStub start() throws Exception {
        if (stub != null) {
            stub.stop();
        }
        stub = new BackendStub().start();
        for (Field f : Constant.class.getFields()) {
            // getFields only sees public fields, and final ones cannot be set. Passing null to set
            // works because the fields are static.
            if (f.getName().startsWith("URL_") && f.getType() == String.class && !Modifier.isFinal(f.getModifiers())) {
                f.set(null, ((String) f.get(null)).replaceFirst("^https?://[^/]+", stub.base()));
            }
        }
        return stub;
    }

    /** What a game does first: asks the SDK's permissions (the device grants them), then inits BN; answers 1. */
    public static JSONObject initBn(Activity activity) {
        Results permission = new Results();
        BnQdSDK.getInstance().onRequestRunPermission(activity, null, permission);
        // Callers grant the permissions first; the wait is for the SDK's single permission answer.
        permission.await(1);
        Results init = new Results();
        BnQdSDK.getInstance().init(activity, new HashMap<>(), init);
        JSONObject data = init.await(1);
        assertEquals(1, init.lastCode());
        return data;
    }

    /** A host on 127.0.0.1 that answers every request with body, for replies the stand-in never gives; stop it when done. */
    public static HttpServer host(byte[] body) throws IOException {
        // Port 0 picks a free port, and backlog 0 uses the system default.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", ex -> {
            // The body's exact length is sent as its Content-Length.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        host.start();
        return host;
    }
}
