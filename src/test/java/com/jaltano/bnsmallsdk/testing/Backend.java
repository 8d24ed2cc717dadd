package com.jaltano.bnsmallsdk.testing;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.stub.server.BackendStub;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Starts the backend stand-in (BackendStub, fresh settings and state) and points every public non-final
 * Constant.URL_* at it, replacing the scheme and host of each. Call it in a test's setup.
 */
public final class Backend {

    private static BackendStub stub;

    private Backend() {
    }

    public static synchronized BackendStub start() throws Exception {
        if (stub != null) {
            stub.stop();
        }
        stub = new BackendStub().start();
        for (Field f : Constant.class.getFields()) {
            if (f.getName().startsWith("URL_") && f.getType() == String.class && !Modifier.isFinal(f.getModifiers())) {
                f.set(null, ((String) f.get(null)).replaceFirst("^https?://[^/]+", stub.base()));
            }
        }
        return stub;
    }
}
