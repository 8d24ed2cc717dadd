/*
 * Drives ads end to end under Robolectric. BnQdSDK.loadingAd and showAd go to a backend stub whose
 * app "1001" maps ad slots to sources, and the answers gathered in Results are compared as code
 * lists and JSON fields. A test may rewrite a slot with slot() before loading it. Other tests go
 * below those entry points and call the banner managers, the show helper, the video manager, the
 * video downloader and the splash and reward video activities directly. Small local HTTP hosts
 * give the file replies the stub does not.
 */
package com.jaltano.bnsmallsdk.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.ad.csjad.CsjAdManager;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.ad.gdtad.GdtAdManager;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.download.BnDownloadManager;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnAdNotificationView;
import com.jaltano.stub.server.BackendStub;
import com.jaltano.stub.server.BackendStub.AdInfo;
import com.jaltano.stub.server.BackendStub.AdSource;
import com.qq.e.ads.banner.BannerView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** BN ads through BnQdSDK.loadingAd / showAd against the backend stand-in's slots (backend.json). */
@RunWith(RobolectricTestRunner.class)
public class BnAdTest {

    /**
     * Static, so one stub serves every test in the class, and a slot changed by one test stays
     * changed for the tests after it.
     */
    private static BackendStub backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Permissions and the Activity are renewed for each test, but the stub is started and
        // initBn is run only once, with the first test's Activity.
        if (backend != null) {
            return;
        }
        backend = Backend.start();
        Backend.initBn(activity);
    }

    /**
     * extra is derived from the slot id, so tests can check it comes back unchanged in the
     * answers, for example x2 for slot 2.
     */
    private static HashMap<String, Object> params(String adposId) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("adpos_id", adposId);
        p.put("extra", "x" + adposId);
        return p;
    }

    /**
     * Returns at once. Answers arrive in r later, so callers await them.
     */
    private Results load(String adposId) {
        Results r = new Results();
        BnQdSDK.getInstance().loadingAd(activity, params(adposId), r);
        return r;
    }

    private Results show(String adposId) {
        Results r = new Results();
        BnQdSDK.getInstance().showAd(activity, params(adposId), r);
        return r;
    }

    /** Loads the slot, checks the load answer (5, the slot's type), and returns the show's answers after n came. */
    private Results loadAndShow(String adposId, String adType, int n) throws Exception {
        Results load = load(adposId);
        // await(1) gives the first answer's JSON. A successful load answers with code 5, the
        // slot's ad_type, and the adpos_id and extra it was given.
        JSONObject loaded = load.await(1);
        assertEquals("load " + loaded, 5, load.lastCode());
        assertEquals(adType, loaded.getString("ad_type"));
        assertEquals(adposId, loaded.getString("ad_id"));
        assertEquals("x" + adposId, loaded.getString("extra"));
        Results shown = show(adposId);
        shown.await(n);
        return shown;
    }

    /**
     * Builds one slot source. price_attribute groups sources and sort orders them within a group,
     * as sourcesAreTriedByPriceGroupThenHigherSortFirst traces.
     */
    private static AdSource source(int type, int adunion, String adid, int price, int sort) {
        AdSource s = new AdSource();
        s.type = type;
        s.adunion_id = adunion;
        s.adunion_adid = adid;
        s.price_attribute = price;
        s.sort = sort;
        return s;
    }

    private void slot(String adposId, AdSource... sources) {
        // Replaces the whole source list of adposId in app 1001, so the next load of that slot
        // fetches these sources.
        backend.app("1001").ads.put(adposId, Arrays.asList(sources));
    }

    @Test
    public void bnVideoPlaysInItsActivityThenRewardsAndCloses() throws Exception {
        Results loaded = load("1");
        assertEquals("1", loaded.await(1).getString("ad_type"));
        assertEquals(5, loaded.lastCode());
        Results shown = show("1");
        // The BN video starts BnRewardVideoActivity. The test waits until that start is recorded
        // and then takes the intent.
        Results.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BnRewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The ad travels as a Serializable under ad_data inside the bn_bundle extra.
        AdObtainV2Entity ad = (AdObtainV2Entity) intent.getBundleExtra("bn_bundle").getSerializable("ad_data");
        assertEquals("bn_video_1", ad.getAdunion_adid());

        // Robolectric does not launch the recorded intent, so the activity is built from it by
        // hand.
        BnRewardVideoActivity video = Robolectric.buildActivity(BnRewardVideoActivity.class, intent).setup().get();
        VideoView vv = video.findViewById(video.getResources().getIdentifier("bn_vv", "id", video.getPackageName()));
        ShadowVideoView player = shadowOf(vv);
        // the video_url came RC4-encrypted; the activity decodes it, downloads the file and then plays it
        Results.until(() -> player.getOnCompletionListener() != null);
        assertEquals(FileUtils.getSDCardPath("richeer/Ad/reward") + "/video/" + HashUtils.md5("bn_video_1"),
                player.getVideoURIString());
        // The video is prepared and completed by hand, which brings the show answers to three. The
        // close button then gives the fourth answer and finishes the activity.
        player.getOnPreparedListener().onPrepared(null);
        player.getOnCompletionListener().onCompletion(null);
        Results.until(() -> shown.size() >= 3);
        video.findViewById(video.getResources().getIdentifier("bn_iv_close", "id", video.getPackageName())).performClick();
        shown.await(4);
        assertEquals(Arrays.asList(5, 1, 4, 2), shown.codes);
        assertTrue(video.isFinishing());
        assertEquals("1", shown.last().getString("ad_id"));
    }

    @Test
    public void csjRewardVideoShowsRewardsAndCloses() throws Exception {
        // The load checks happen inside loadAndShow. For slot 2 the test awaits three show
        // answers.
        Results shown = loadAndShow("2", "1", 3);
        assertEquals(Arrays.asList(1, 4, 2), shown.codes);
        assertEquals("x2", shown.last().getString("extra"));
    }

    @Test
    public void csjFullScreenVideoShowsAndCloses() throws Exception {
        Results shown = loadAndShow("5", "6", 2);
        assertEquals(Arrays.asList(1, 2), shown.codes);
    }

    @Test
    public void gdtRewardVideoShowsRewardsAndCloses() throws Exception {
        Results shown = loadAndShow("3", "1", 3);
        assertEquals(Arrays.asList(1, 4, 2), shown.codes);
    }

    @Test
    public void csjInfoflowGivesAnObjectThatShowsItsView() throws Exception {
        // Slot 6 gives one show answer, with the info-flow object under info_flow in its JSON.
        Results shown = loadAndShow("6", "7", 1);
        assertEquals(1, shown.lastCode());
        BnInfoflowAd infoflow = (BnInfoflowAd) shown.last().get("info_flow");
        AtomicInteger showed = new AtomicInteger();
        infoflow.setOnInfoflowListener(new BnInfoflowAd.OnInfoflowListener() {
            @Override
            public void show() {
                showed.incrementAndGet();
            }

            @Override
            public void click() {
            }
        });
        infoflow.show();
        // The listener's show call is delivered through the main looper, so the looper is idled
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, showed.get());
        // it shows over the Activity the game loaded it in
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
        assertNotNull(lp.token);
        assertSame(activity.getWindow().getAttributes().token, lp.token);
    }

    @Test
    public void floatAdGivesAnObjectThatReportsItsClick() throws Exception {
        Results shown = loadAndShow("4", "5", 1);
        assertEquals(1, shown.lastCode());
        // The float object comes under the key float, and its picture URL is built on the stub's
        // base address.
        BnFloatAd floatAd = (BnFloatAd) shown.last().get("float");
        assertEquals(backend.base() + "/media/float_1.png", floatAd.getPicUrl());
        Results clicks = new Results();
        floatAd.setOnShowCallback((what, msg) -> clicks.result(what, null));
        floatAd.click(activity); // jump_type 2: opens its web page
        // The click is reported at once with code 3. The web dialog fragment is added as a pending
        // transaction, so pending transactions are executed before it is looked up by tag.
        assertEquals(Arrays.asList(3), clicks.codes);
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fullscreen_web_dialog"));
    }

    @Test
    public void slotWhoseSourcesAllFailAnswers0ToLoadAndQueuedShow() throws Exception {
        // GDT has no full-screen video and adunion 9 is no platform: both sources fail
        slot("7", source(6, 2, "g1", 1, 2), source(1, 9, "n1", 1, 1));
        // show is called before the load ends, so it waits on that load and gets the same single
        // failure code 0.
        Results loaded = load("7");
        Results shown = show("7");
        loaded.await(1);
        shown.await(1);
        assertEquals(Arrays.asList(0), loaded.codes);
        assertEquals(Arrays.asList(0), shown.codes);
        assertEquals("1", loaded.last().getString("ad_type")); // the last source tried
    }

    @Test
    public void sourcesAreTriedByPriceGroupThenHigherSortFirst() throws Exception {
        // sorted: (2,5) GDT full-screen fails, (2,3) float loads; (2,1) CSJ video, (1,100) info-flow, (0,200) CSJ video
        AdSource floatAd = source(5, 3, "f8", 2, 3);
        // The float source borrows slot 4's bn_adinfo so it can load. By price 2 the order is sort
        // 5, 3, 1, then price 1 with sort 100, then price 0 with sort 200. (2,5) fails, so (2,3)
        // loads and answers ad_type 5.
        floatAd.bn_adinfo = backend.app("1001").ads.get("4").get(0).bn_adinfo;
        slot("8", source(7, 1, "i8", 1, 100), source(1, 1, "v8", 0, 200), source(1, 1, "w8", 2, 1),
                floatAd, source(6, 2, "g8", 2, 5));
        Results loaded = load("8");
        assertEquals("5", loaded.await(1).getString("ad_type"));
        assertEquals(5, loaded.lastCode());
    }

    @Test
    public void showQueuedBeforeItsLoadEndsGetsThatLoad() throws Exception {
        // There is a single source with adunion 2 and type 1. The load answers 5 and the queued
        // show gets 1, 4, 2.
        slot("9", source(1, 2, "8000000000000009", 1, 1));
        Results loaded = load("9");
        Results shown = show("9");
        shown.await(3);
        assertEquals(Arrays.asList(5), loaded.codes);
        assertEquals(Arrays.asList(1, 4, 2), shown.codes);
        // Counts obtain-v2 requests that named slot 9. There must be exactly one, so the queued
        // show used the pending load instead of fetching again.
        long fetches = backend.received("/v1/ads/obtain-v2").stream().filter(p -> "9".equals(p.get("adpos_id"))).count();
        assertEquals(1, fetches);
    }

    /** Shows a banner of the given network (1 CSJ, 2 GDT) straight through its manager, over this test's Activity. */
    private Results banner(int adunion, HashMap<String, Object> p) {
        AdObtainV2Entity ad = new AdObtainV2Entity();
        // adunion 1 takes the first ad id and any other value takes the second.
        ad.setAdunion_adid(adunion == 1 ? "945000009" : "8000000000000009");
        BnShowEntity entity = new BnShowEntity("b", ad, p, null);
        Results r = new Results();
        // The context is set to this test's Activity before each show, and the banner is expected
        // to land in its content view.
        BnSmallManager.getInstance().setContext(activity);
        if (adunion == 1) {
            CsjAdManager.getInstance().showBannerAd(entity, (code, msg, e) -> r.result(code, null));
        } else {
            GdtAdManager.getInstance().showBannerAd(entity, (code, msg, e) -> r.result(code, null));
        }
        return r;
    }

    /** The banner's layout params, given a numeric location 1 (top centre) and width 50 / offsetX 10 percent. */
    private FrameLayout.LayoutParams placedBanner(View banner) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // Integer arithmetic on 320 gives width 320*50/100 = 160 and margin 320*10/100 = 32, and
        // the banner must match these exactly.
        int w = activity.getResources().getDisplayMetrics().widthPixels;   // 320: not a multiple of 100
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, lp.gravity);
        assertEquals(Arrays.asList(w * 50 / 100, w * 10 / 100), Arrays.asList(lp.width, lp.leftMargin));
        return lp;
    }

    private static HashMap<String, Object> bannerParams() {
        HashMap<String, Object> p = new HashMap<>();
        // location is an Integer while width and offsetX are Strings, so both kinds of value are
        // read.
        p.put("location", 1);
        p.put("width", "50");
        p.put("offsetX", "10");
        return p;
    }

    @Test
    public void csjBannerNeedsInitAndInitFallsBackToTheConfigAppId() {
        // init(null) leaves CSJ uninitialised, so the banner answers with the single code 20011.
        CsjAdManager.getInstance().init(null);   // an init that fails
        assertEquals(Arrays.asList(20011), banner(1, new HashMap<>()).codes);
        InitEntity entity = BnSmallManager.getInstance().getInitEntity();
        // The init entity is removed so init has to find its app id elsewhere, then restored for
        // the tests that follow. After that init the banner answers 5 and then 1.
        BnSmallManager.getInstance().setInitEntity(null);
        CsjAdManager.getInstance().init(activity);   // adcsj_appid comes from bn_config.json
        BnSmallManager.getInstance().setInitEntity(entity);
        assertEquals(Arrays.asList(5, 1), banner(1, new HashMap<>()).codes);
    }

    @Test
    public void csjBannerShownAgainReplacesTheFirstAndTakesANumericLocationAndExactPercentages() {
        // await(2) waits for both answers of the first banner before the second is shown.
        banner(1, bannerParams()).await(2);
        Results r = banner(1, bannerParams());   // shown again, it replaces the first
        assertEquals(Arrays.asList(5, 1), r.codes);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only one child remains in the content view, so the second banner replaced the first
        // instead of being added beside it.
        assertEquals(1, content.getChildCount());
        placedBanner(content.getChildAt(0));
    }

    @Test
    public void gdtBannerShownAgainReplacesTheFirstOne() {
        Results first = banner(2, bannerParams());
        first.await(2);
        Results second = banner(2, bannerParams());
        second.await(2);
        assertEquals(Arrays.asList(5, 1), second.codes);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // The remaining child is the BannerView itself, and it has the same gravity, width and
        // margin.
        assertTrue(content.getChildAt(0) instanceof BannerView);
        placedBanner(content.getChildAt(0));
    }

    @Test
    public void splashShowsItsPlaceholderAndClosesAfterLimitTime() {
        HashMap<String, Object> p = new HashMap<>();
        // limitTime is given in seconds, as a String.
        p.put("limitTime", "2");
        BnAdV2Entity entity = new BnAdV2Entity();
        AdObtainV2Entity ad = new AdObtainV2Entity();
        ad.setType(1);
        entity.setData("10", p, ad);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ad_data", entity);
        Intent intent = new Intent(activity, BnSplashActivity.class).putExtra("bn_bundle", bundle);
        BnSplashActivity splash = Robolectric.buildActivity(BnSplashActivity.class, intent).setup().get();
        ViewGroup placeholder = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // The placeholder's first child holds, as its own first child, an ImageView showing the
        // test_logo drawable.
        View logo = ((ViewGroup) placeholder.getChildAt(0)).getChildAt(0);
        assertEquals(splash.getResources().getIdentifier("test_logo", "drawable", splash.getPackageName()),
                shadowOf(((ImageView) logo).getDrawable()).getCreatedFromResId());
        // idleFor runs the tasks due by then. Nothing has closed the splash at 2 seconds, but by 3
        // seconds it has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void videoShowRejectedForItsProviderLetsTheNextShowTry() {
        List<Integer> codes = new ArrayList<>();
        // Both shows in each pair answer 20003, so a rejected show does not hold up the one after
        // it.
        for (int type : new int[] {1, 1, 6, 6}) { // video from no platform; full-screen video from GDT
            AdObtainV2Entity ad = new AdObtainV2Entity();
            ad.setType(type);
            ad.setAdunion_id(type == 1 ? 9 : 2);
            BnAdShowHelper.getInstance().showAd(new BnShowEntity("12", ad, params("12"), null), (code, msg, e) -> codes.add(code));
        }
        assertEquals(Arrays.asList(20003, 20003, 20003, 20003), codes);
    }

    @Test
    public void bnVideoShowWithoutAnActivityFailsAndLetsTheNextShowTry() {
        AdObtainV2Entity ad = new AdObtainV2Entity();
        ad.setType(1);
        ad.setAdunion_id(3);
        ad.setAdunion_adid("bn_video_1");
        List<Integer> codes = new ArrayList<>();
        // An Application context is not an Activity, so each of the two shows answers 20030. The
        // finally puts the Activity back for later tests.
        BnSmallManager.getInstance().setShowAdContext(activity.getApplicationContext());
        try {
            BnVideoManager.getInstance().showMoveAd(new BnShowEntity("1", ad, params("1"), null), (code, msg) -> codes.add(code));
            BnVideoManager.getInstance().showMoveAd(new BnShowEntity("1", ad, params("1"), null), (code, msg) -> codes.add(code));
        } finally {
            BnSmallManager.getInstance().setShowAdContext(activity);
        }
        assertEquals(Arrays.asList(20030, 20030), codes);
    }

    @Test
    public void initAgainKeepsOneAdThread() {
        BnAdSDK.getInstance().init();
        // Counts live threads named bn_ad before and after a second init, and the two counts must
        // match.
        long threads = Thread.getAllStackTraces().keySet().stream().filter(t -> "bn_ad".equals(t.getName())).count();
        BnAdSDK.getInstance().init();
        assertEquals(threads, Thread.getAllStackTraces().keySet().stream().filter(t -> "bn_ad".equals(t.getName())).count());
    }

    /** A media host with the replies the backend stand-in never gives, for the file body; "Range: bytes=N-" is honoured only by /chunked. */
    private static HttpServer mediaHost(byte[] body) throws IOException {
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from the Range header, so "bytes=1000-" becomes offset 1000.
            // Without the header the offset is 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            try (OutputStream os = ex.getResponseBody()) {
                if (path.equals("/chunked.mp4")) { // a range reply without a length
                    // A length of 0 makes this server reply chunked, with no Content-Length. The
                    // bytes from the offset onward follow.
                    ex.sendResponseHeaders(206, 0);
                    os.write(body, from, body.length - from);
                } else if (path.equals("/gone.mp4")) {
                    ex.sendResponseHeaders(404, 4);
                    os.write("gone".getBytes());
                } else if (path.equals("/empty.mp4")) {
                    // A length of -1 means the reply has no body at all.
                    ex.sendResponseHeaders(200, -1);
                } else if (path.equals("/cut.mp4")) { // the connection drops partway
                    // Declares the full length but sends only 1000 bytes before closing.
                    ex.sendResponseHeaders(200, body.length);
                    os.write(body, 0, 1000);
                    os.flush();
                    ex.close(); // closing short of the length drops the connection
                } else { // ignores the range
                    ex.sendResponseHeaders(200, body.length);
                    os.write(body);
                }
            } catch (IOException e) {
                ex.close();
            }
        });
        host.start();
        return host;
    }

    /** Downloads url into dir with BnVideoModel and returns what its listener heard. */
    private static List<String> download(String url, File dir) {
        // Synchronized because the listener may run on another thread while the test polls the
        // list.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        new BnVideoModel().downloadApk(url, dir.getPath(), new DownloadListener() {
            public void start(long max) { heard.add("start " + max); }
            public void loading(int progress) { }
            public void complete(String path) { heard.add("complete " + new File(path).length()); }
            public void fail(int code, String message) { heard.add("fail " + code); }
            public void loadfail(String message) { heard.add("loadfail"); }
        });
        // Waits until the last entry heard is an ending (complete, fail or loadfail), not just
        // start. complete records the file's length, not its path.
        Results.until(() -> !heard.isEmpty() && !heard.get(heard.size() - 1).startsWith("start"));
        return heard;
    }

    @Test
    public void videoModelWritesOnlyWhatTheServerSendsForTheFile() throws Exception {
        byte[] body = new byte[4096];
        // Byte i holds i mod 256, so any shift in where bytes land shows up in the comparison.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        HttpServer host = mediaHost(body);
        String base = "http://127.0.0.1:" + host.getAddress().getPort();
        File dir = new File(activity.getCacheDir(), "vm");
        dir.mkdirs();
        try {
            // Each file gets its first 1000 bytes saved under the md5 of its URL. For
            // /chunked.mp4, those 1000 bytes plus the 3096 sent from offset 1000 make the 4096
            // that complete reports.
            for (String name : new String[] {"/full.mp4", "/chunked.mp4", "/gone.mp4"}) { // 1000 bytes saved already
                Files.write(new File(dir, HashUtils.md5(base + name)).toPath(), Arrays.copyOf(body, 1000));
            }
            // the server ignores the range and sends the whole file: written from byte 0
            assertEquals(Arrays.asList("start 4096", "complete 4096"), download(base + "/full.mp4", dir));
            // The file matches the body byte for byte, so the saved part was overwritten, not left
            // in front of the new bytes.
            assertArrayEquals(body, Files.readAllBytes(new File(dir, HashUtils.md5(base + "/full.mp4")).toPath()));
            // a range reply without a length: the total is unknown
            assertEquals(Arrays.asList("start -1", "complete 4096"), download(base + "/chunked.mp4", dir));
            // an error page fails and the saved part stays as it was
            assertEquals(Arrays.asList("fail 404"), download(base + "/gone.mp4", dir));
            // The 404 body was not appended, and the file keeps exactly its 1000 saved bytes.
            assertEquals(1000, new File(dir, HashUtils.md5(base + "/gone.mp4")).length());
            // an empty reply with nothing saved fails
            assertEquals(Arrays.asList("fail -1"), download(base + "/empty.mp4", dir));
            // a request that fails at once leaves no download behind
            assertEquals(Arrays.asList("fail -1"), download("no url", dir));
            // The URL cannot be requested at all, and the download manager does not list it as
            // downloading afterwards.
            assertFalse(BnDownloadManager.getInstance().isDownloading("no url"));
        } finally {
            host.stop(0);
        }
    }

    /** Loads and shows a BN video slot whose video comes from videoUrl, and opens its activity; the show answers go to shown. */
    private BnRewardVideoActivity openBnVideo(String adposId, String adid, String videoUrl, Results shown) {
        AdSource s = source(1, 3, adid, 1, 1);
        Gson gson = new Gson();
        // A Gson round trip copies slot 1's bn_adinfo, so setting video_url here leaves slot 1's
        // own object untouched.
        s.bn_adinfo = gson.fromJson(gson.toJson(backend.app("1001").ads.get("1").get(0).bn_adinfo), AdInfo.class);
        s.bn_adinfo.video_url = videoUrl;
        slot(adposId, s);
        Results loaded = load(adposId);
        loaded.await(1);
        assertEquals(5, loaded.lastCode());
        BnQdSDK.getInstance().showAd(activity, params(adposId), shown);
        // Waits for the video activity to start, then builds it from the recorded intent.
        Results.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(BnRewardVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void bnVideoIsCachedOnlyWhenItsDownloadIsWhole() throws Exception {
        HttpServer host = mediaHost(new byte[4096]);
        String base = "http://127.0.0.1:" + host.getAddress().getPort();
        String videos = FileUtils.getSDCardPath("richeer/Ad/reward") + "/video/";
        try {
            // a chunked video has no length and still plays
            Results shown = new Results();
            BnRewardVideoActivity video = openBnVideo("13", "bn_chunked", base + "/chunked.mp4", shown);
            ShadowVideoView player = shadowOf((VideoView) video.findViewById(video.getResources().getIdentifier("bn_vv", "id", video.getPackageName())));
            Results.until(() -> player.getOnCompletionListener() != null);
            // The chunked video is saved whole, all 4096 bytes, under the md5 of its ad id.
            assertEquals(4096, new File(videos + HashUtils.md5("bn_chunked")).length());
            // muted, then the view prepares a new player (back from the background): it stays muted
            player.getOnPreparedListener().onPrepared(new MediaPlayer());
            // The voice button mutes the first prepared player. A new player prepared at full
            // volume must then come out with left volume 0.
            video.findViewById(video.getResources().getIdentifier("bn_iv_voice", "id", video.getPackageName())).performClick();
            MediaPlayer again = new MediaPlayer();
            again.setVolume(1f, 1f);
            player.getOnPreparedListener().onPrepared(again);
            assertEquals(0f, shadowOf(again).getLeftVolume(), 0f);
            player.getOnCompletionListener().onCompletion(null);
            video.findViewById(video.getResources().getIdentifier("bn_iv_close", "id", video.getPackageName())).performClick();
            // Completion and then close bring the show to its four answers.
            shown.await(4);
            // a download cut short, or an error page: the show fails and nothing is cached
            for (String name : new String[] {"cut", "gone"}) {
                Results failed = new Results();
                // Both cases reuse slot 14, which openBnVideo replaces each time. The show answers
                // 5 and then 0, the activity finishes, and no file is left under the ad id's md5.
                BnRewardVideoActivity broken = openBnVideo("14", "bn_" + name, base + "/" + name + ".mp4", failed);
                failed.await(2);
                assertEquals(Arrays.asList(5, 0), failed.codes);
                assertTrue(broken.isFinishing());
                assertFalse(new File(videos + HashUtils.md5("bn_" + name)).exists());
            }
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void downloadNotificationCountsAFileUnderOneMegabyteAsOne() {
        BnAdNotificationView notice = new BnAdNotificationView(activity);
        notice.show(0, "app");
        // 300 KB is under a megabyte, yet the progress maximum is 1 and the text reads 0/1MB, so
        // the size counts as 1 MB rather than 0.
        notice.downLoadSatrt(300 * 1024);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notification 255 and inflates its content view to check the progress bar and text.
        View view = shadowOf(manager).getNotification(255).contentView.apply(activity, null);
        assertEquals(1, ((ProgressBar) view.findViewById(UIManager.getID(activity, BnR.id.bn_pb_content))).getMax());
        assertEquals("0/1MB", ((TextView) view.findViewById(UIManager.getID(activity, BnR.id.bn_tv_progress))).getText().toString());
        notice.dissmiss();
    }
}
