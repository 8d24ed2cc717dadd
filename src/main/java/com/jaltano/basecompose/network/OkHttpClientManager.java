package com.jaltano.basecompose.network;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient of the SDK. Requests derive their own client from it with
 * newBuilder(), so they all share its connection pool and dispatcher.
 */
public class OkHttpClientManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final OkHttpClientManager instance = new OkHttpClientManager();

    private final OkHttpClient okHttpClient;

    private OkHttpClientManager() {
        okHttpClient = new OkHttpClient();
    }

    public static OkHttpClientManager getInstance() {
        return instance;
    }

    /**
     * Do not change settings on this client. Derive one with newBuilder() so the shared pool stays
     * in use.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
