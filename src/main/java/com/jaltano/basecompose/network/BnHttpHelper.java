/*
 * Issues OkHttp requests with settings gathered in a Builder: form-encoded POSTs, either queued or
 * blocking, queued GETs with URL-encoded query strings, and resumable or plain downloads. Each
 * request runs on a client derived from the OkHttpClientManager client, and post and httpget set
 * the builder's read timeout and add its headers. On a failure, doPost, doGet and doSynPost share
 * one retry policy: endless retries for HTTP_RETRY_ALWAYS, per-URL budgets over requestUrls, or a
 * plain retry count. When retries are off or spent, the error is posted to the main thread. The
 * last issued call is kept so cancel() can stop it, and the optional HttpViewListener hears start,
 * success and failure.
 */
package com.jaltano.basecompose.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BnHttpHelper {
    /**
     * The most recent request issued through this helper; each retry replaces it, so cancel()
     * stops whichever attempt is in flight.
     */
    private Call call;
    private Builder builder;
    /**
     * When requestTime equals this value and retry is on, a failed request is reissued to the same
     * URL with no limit, ahead of any per-URL budgets.
     */
    public static final int HTTP_RETRY_ALWAYS = -2;

    public static class Builder {
        private HashMap<String, String> heads;
        /**
         * Read timeout in seconds for post, httpget and download requests, 15 unless set.
         */
        private long time = 15;
        private boolean needRetry = false;
        /**
         * Number of retries after the first attempt, used only when needRetry is true and no
         * per-URL budgets are set.
         */
        private int requestTime = 1;
        /**
         * requestTimes[i] is the retry budget for requestUrls[i]; the URL array must be at least
         * as long, since the same index reads both.
         */
        private int[] requestTimes;
        private String[] requestUrls;
        /**
         * Only the value 2 adds an Accept-Language header built from the device locale.
         */
        private int sdkType = -1;
        private HttpViewListener httpViewListener;


        public Builder() {
        }

        public Builder setTime(long time) {
            this.time = time;
            return this;
        }


        public Builder setNeedRetry(boolean needRetry) {
            this.needRetry = needRetry;
            return this;
        }

        public Builder setRequestTime(int requestTime, boolean needRetry) {
            this.requestTime = requestTime;
            this.needRetry = needRetry;
            return this;
        }

        /**
         * Setting per-URL budgets turns retry on by itself; the original URL still gets the first
         * attempt, and only the retries walk requestUrls.
         */
        public Builder setRequestTime(int[] requestTimes,String[] requestUrls) {
            this.requestTimes = requestTimes;
            this.requestUrls = requestUrls;
            this.needRetry = true;
            return this;
        }

        public Builder setHttpViewListener(HttpViewListener httpViewListener){
            this.httpViewListener = httpViewListener;
            return this;
        }

        public Builder setHeads(HashMap<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public Builder setSdkType(int sdkType) {
            this.sdkType = sdkType;
            return this;
        }


        public BnHttpHelper build() {
            return new BnHttpHelper(this);
        }
    }

    private BnHttpHelper(Builder builder) {
        this.builder = builder;
        init();
    }

    private BnHttpHelper() {
    }

    private void init(){

    }

    /**
     * The trust manager passes each check to the platform default one, taken from a factory
     * initialized with a null KeyStore, so certificates are checked against the system store;
     * hostnames go to the HttpsURLConnection default verifier. If any step throws, the OkHttp
     * builder is left as it was.
     */
    private void setSSL(OkHttpClient.Builder builder){
        try {
            SSLContext sc = SSLContext.getInstance("SSL");

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];

            sc.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    defaultTrustManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }
            }}, new SecureRandom());
            builder.sslSocketFactory(sc.getSocketFactory());
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the calling thread, before the request is enqueued.
     */
    private void requestStart(){
        if(builder.httpViewListener != null){
            builder.httpViewListener.start();
        }
    }

    /**
     * The success notice is posted to the main looper, while onResponse runs right away on the
     * callback's own thread.
     */
    private void requestSucess(){
        if(builder.httpViewListener != null) {
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        builder.httpViewListener.sucess();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Called only from getErrorResult's runnable, so it runs on the main thread just before
     * onError.
     */
    private void requestFail(){
        if(builder.httpViewListener != null) {
            builder.httpViewListener.fail();
        }
    }


    public void doPost(final String url, final HashMap<String, Object> params, final BaseCallBack callBack) {
        NetworkLog.v("BnHttpHelper","post: "+url);
        requestStart();
        call = post(url, params);
        // One-element arrays let the anonymous callback change these counters between attempts.
        final int[] urlIndex = {0};
        // Each request counts down its own copy of the retry budget, so later requests through
        // this helper get the full budget again.
        final int[] requestTime = {builder.requestTime};
        final int[] requestTimes = builder.requestTimes == null ? null : builder.requestTimes.clone();
        BnCallBack bnCallBack = new BnCallBack() {
            @Override
            public void onSuccess(Call call, Response response){
                NetworkLog.v("BnHttpHelper","post onSuccess: ");
                // A parse failure in onResponse goes straight to onError with errno -1 on this
                // thread, without the listener's fail notice.
                try {
                    requestSucess();
                    callBack.onResponse(call, response);
                }catch (IOException e){
                    callBack.onError(null,-1,"解析数据异常");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errno, String message) {
                super.onFail(errno, message);
                NetworkLog.v("BnHttpHelper","post onFail: "+errno +"   "+message);
                // With retry off, the first failure is reported at once.
                if (builder.needRetry) {
                    // This check comes first, so HTTP_RETRY_ALWAYS wins even when per-URL budgets
                    // are set.
                    if (builder.requestTime == HTTP_RETRY_ALWAYS) {
                        call = post(url, params);
                        call.enqueue(this);
                    } else if(requestTimes != null && requestTimes.length > 0){
                        // skip fallback URLs whose retry budget is used up
                        while (urlIndex[0] < requestTimes.length && requestTimes[urlIndex[0]] <= 0) {
                            urlIndex[0]++;
                        }

                        // All budgets are spent, so the error carries the errno and message of the
                        // last failed attempt.
                        if(urlIndex[0] >= requestTimes.length){
                            getErrorResult(callBack, errno, message);
                        }else if(requestTimes[urlIndex[0]] > 0){
                            // Example with requestTimes {1, 2}: the first failure spends index 0
                            // and retries requestUrls[0]; when that fails, index 0 is at zero, so
                            // it moves to index 1 and tries requestUrls[1] twice, four attempts in
                            // all before the error.
                            requestTimes[urlIndex[0]] --;
                            call = post(builder.requestUrls[urlIndex[0]], params);
                            call.enqueue(this);
                        }
                    }else {
                        // requestTime counts retries, not attempts: with requestTime 1 and
                        // needRetry true there are two tries in all.
                        if (requestTime[0] > 0) {
                            requestTime[0]--;
                            call = post(url, params);
                            call.enqueue(this);
                        } else {
                            getErrorResult(callBack, errno, message);
                        }
                    }
                } else {
                    getErrorResult(callBack, errno, message);
                }

            }
        };
        call.enqueue(bnCallBack);
    }

    /**
     * Runs the request on the calling thread with execute() and blocks until it ends; the
     * listener's start and success notices are not sent, only the fail notice through
     * getErrorResult.
     */
    public void doSynPost(final String url, final HashMap<String, Object> params, final BaseCallBack callBack) {
        NetworkLog.v("BnHttpHelper","post: "+url);
        call = post(url, params);
        final int[] urlIndex = {0};
        // The budget is counted down in the builder across the recursive retries and put back
        // when this call ends, so the next request gets the full budget again.
        final int requestTime = builder.requestTime;
        final int[] requestTimes = builder.requestTimes == null ? null : builder.requestTimes.clone();
        try {
            Response response = call.execute();
            if (!response.isSuccessful()){
                // The failed response is closed before any retry so its connection is released.
                response.close();
                if (builder.needRetry) {
                    // The budgeted retries recurse. HTTP_RETRY_ALWAYS loops here instead, so a
                    // server that keeps failing does not grow the stack.
                    if (builder.requestTime == HTTP_RETRY_ALWAYS) {
                        // Each loop attempt closes the previous response first; once one succeeds,
                        // control falls through to the onResponse step below.
                        while (!response.isSuccessful()) {
                            response.close();
                            call = post(url, params);
                            response = call.execute();
                        }
                    } else if(builder.requestTimes != null && builder.requestTimes.length > 0){
                        // Unlike doPost, this reads and spends the builder's own array, so nested
                        // calls see the spent budgets; the finally block puts the copy back.
                        while (urlIndex[0] < builder.requestTimes.length && builder.requestTimes[urlIndex[0]] <= 0) {
                            urlIndex[0]++;
                        }

                        if(urlIndex[0] >= builder.requestTimes.length){
                            getErrorResult(callBack, response.code(), response.message());
                        }else if(builder.requestTimes[urlIndex[0]] > 0){
                            builder.requestTimes[urlIndex[0]] --;
                            // The nested call reports its own success or error; back here the
                            // closed failed response is not successful, so nothing more is sent.
                            doSynPost(builder.requestUrls[urlIndex[0]], params, callBack);
                        }
                    }else {
                        // Example with requestTime 1: the first failure sets the field to 0 and
                        // recurses, the second failure sees 0 and reports the error, and the
                        // finally blocks then restore 0 and then 1.
                        if (builder.requestTime > 0) {
                            builder.requestTime--;
                            doSynPost(url, params, callBack);
                        } else {
                            getErrorResult(callBack, response.code(), response.message());
                        }
                    }
                } else {
                    getErrorResult(callBack, response.code(), response.message());
                }
            }
            if (response.isSuccessful()) {
                try {
                    callBack.onResponse(call, response);
                } catch (IOException e) {
                    callBack.onError(null, -1, "解析数据异常");
                    e.printStackTrace();
                }
            }
        }catch (IOException e){
            e.printStackTrace();
            getErrorResult(callBack, -1, e.getMessage());
        } finally {
            builder.requestTime = requestTime;
            if (requestTimes != null) {
                System.arraycopy(requestTimes, 0, builder.requestTimes, 0, requestTimes.length);
            }
        }


    }

    /**
     * Posts to the main looper so the listener's fail notice and onError run on the UI thread; the
     * call handed to onError is always null.
     */
    private void getErrorResult(final BaseCallBack callBack, final int errno, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestFail();
                callBack.onError(null, errno, message);
            }
        });
    }


    /**
     * Builds but does not start the call: params become a form body with trimmed keys and
     * String.valueOf values, so a null value is sent as "null".
     */
    public Call post(String url, HashMap<String, Object> params) {
        FormBody.Builder bodyBuild = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                bodyBuild.add(entry.getKey().trim(), String.valueOf(entry.getValue()));

            }
        }
        RequestBody body = bodyBuild.build();
        Request.Builder rb = new Request.Builder();
        if(builder.sdkType == 2){
            rb.addHeader("Accept-Language", getLanguage());
        }
        if (builder.heads != null) {
            // addHeader appends rather than replaces, so a custom Accept-Language is sent
            // alongside the one added for sdkType 2.
            for (Map.Entry<String, String> entry : builder.heads.entrySet()) {
                rb.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = rb.url(url).post(body)
                .build();
        // newBuilder() derives a client from the shared one, keeping its other settings, and sets
        // this helper's read timeout.
        return OkHttpClientManager.getInstance().getOkHttpClient().newBuilder().readTimeout(builder.time, TimeUnit.SECONDS).build().newCall(request);
    }


    /**
     * Same flow as doPost, with httpget building the requests; parse failures here are reported
     * without printing a stack trace.
     */
    public void doGet(final String url, final HashMap<String, Object> params, final BaseCallBack callBack) {
        NetworkLog.v("BnHttpHelper","get: "+url);
        requestStart();
        call = httpget(url, params);
        final int[] urlIndex = {0};
        // Each request counts down its own copy of the retry budget, so later requests through
        // this helper get the full budget again.
        final int[] requestTime = {builder.requestTime};
        final int[] requestTimes = builder.requestTimes == null ? null : builder.requestTimes.clone();
        BnCallBack bnCallBack = new BnCallBack() {
            @Override
            public void onSuccess(Call call, Response response) {
                NetworkLog.v("BnHttpHelper","get onSuccess: ");
                try {
                    requestSucess();
                    callBack.onResponse(call, response);
                } catch (IOException e) {
                    callBack.onError(null, -1, "解析数据异常");
                }

            }

            @Override
            public void onFail(int errno, String message) {
                super.onFail(errno, message);
                NetworkLog.v("BnHttpHelper","get onFail: "+errno +"    "+message);
                if (builder.needRetry) {
                    if (builder.requestTime == HTTP_RETRY_ALWAYS) {
                        call = httpget(url, params);
                        call.enqueue(this);
                    }  else if(requestTimes != null && requestTimes.length > 0){
                        while (urlIndex[0] < requestTimes.length && requestTimes[urlIndex[0]] <= 0) {
                            urlIndex[0]++;
                        }

                        if(urlIndex[0] >= requestTimes.length){
                            getErrorResult(callBack, errno, message);
                        }else if(requestTimes[urlIndex[0]] > 0){
                            requestTimes[urlIndex[0]] --;
                            call = httpget(builder.requestUrls[urlIndex[0]], params);
                            call.enqueue(this);
                        }
                    } else {
                        if (requestTime[0] > 0) {
                            requestTime[0]--;
                            call = httpget(url, params);
                            call.enqueue(this);
                        } else {
                            getErrorResult(callBack, errno, message);
                        }
                    }
                } else {
                    getErrorResult(callBack, errno, message);
                }
            }
        };
        call.enqueue(bnCallBack);
    }

    /**
     * Headers and timeout follow post(); with params null, the url is used unchanged.
     */
    public Call httpget(String url, HashMap params) {
        if (params != null) {
            // Parameters are appended URL-encoded; a url that already holds "?" gets them after "&".
            url = url + (url.contains("?") ? "&" : "?") + getUrlParamsByMap(params);
        }

        Request.Builder rb = new Request.Builder();
        if(builder.sdkType == 2){
            rb.addHeader("Accept-Language", getLanguage());
        }
        if (builder.heads != null) {
            for (Map.Entry<String, String> entry : builder.heads.entrySet()) {
                rb.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = rb.url(url)
                .build();
        return OkHttpClientManager.getInstance().getOkHttpClient().newBuilder().readTimeout(builder.time, TimeUnit.SECONDS).build().newCall(request);
    }

    /**
     * The result joins URL-encoded entries as key=value with "&", for example {a=1,b="x y"} gives
     * "a=1&b=x%20y". The order follows HashMap iteration, and an empty map gives "".
     */
    public static String getUrlParamsByMap(HashMap<String, Object> map) {
        // A null map gives "", like an empty one.
        if (map == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(Uri.encode(entry.getKey()) + "=" + Uri.encode(String.valueOf(entry.getValue())));
            sb.append("&");
        }
        String s = sb.toString();
        if (s.endsWith("&")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }


    public Call download(final String url,final DownloadListener downloadListener,final long startsPoint,Callback callback) {
        Request request;
        try {
            // Asks the server for the bytes from startsPoint to the end, so startsPoint 1024 sends
            // "bytes=1024-" and skips the first 1024 bytes.
            request = new Request.Builder().url(url).header("RANGE", "bytes=" + startsPoint + "-")
                    .header("Connection", "close")
                    .build();
        } catch (Exception e) {
            // A malformed url makes Request.Builder throw; the failure reaches the callback with a
            // null call, and the method returns null.
            e.printStackTrace();
            callback.onFailure(null,new IOException(e.getMessage()));
            return null;
        }

        // As a network interceptor, it wraps each response body from the network in a
        // DownloadResponseBody given startsPoint and the listener.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse, startsPoint, downloadListener))
                        .build();
            }
        };
        // The call is not stored in the call field, so cancel() does not stop it; keep the
        // returned Call to cancel it.
        Call dlcall = OkHttpClientManager.getInstance().getOkHttpClient().newBuilder().addNetworkInterceptor(interceptor)
                .readTimeout(builder.time, TimeUnit.SECONDS).build().newCall(request);
        dlcall.enqueue(callback);

        return dlcall;
    }

    /**
     * Plain GET with no range, no custom headers and the shared client's own timeouts; a malformed
     * url is reported as in download().
     */
    public Call easyDownload(final String url,Callback callback){
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .header("Connection", "keep-alive")
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(null,new IOException(e.getMessage()));
            return null;
        }
        // This local call hides the field, so cancel() does not reach this download.
        Call call = OkHttpClientManager.getInstance().getOkHttpClient().newBuilder()
                .build().newCall(request);
        call.enqueue(callback);
        return call;
    }

    public void cancel() {
        if(call != null) {
            call.cancel();
        }
    }

    /**
     * Joins language and country with "-", for example "en-US".
     */
    public static String getLanguage(){
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
