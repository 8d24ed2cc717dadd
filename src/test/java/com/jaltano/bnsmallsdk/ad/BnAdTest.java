package com.jaltano.bnsmallsdk.ad;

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
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.HashUtils;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BnAdV2Entity;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.test.BnInfoflowAd;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnAdNotificationView;
import com.jaltano.stub.server.BackendStub;
import com.jaltano.stub.server.BackendStub.AdSource;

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

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** BN ads through BnQdSDK.loadingAd / showAd against the backend stand-in's slots (backend.json). */
@RunWith(RobolectricTestRunner.class)
public class BnAdTest {

    private static BackendStub backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (backend != null) {
            return;
        }
        backend = Backend.start();
        Backend.initBn(activity);
    }

    private static HashMap<String, Object> params(String adposId) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("adpos_id", adposId);
        p.put("extra", "x" + adposId);
        return p;
    }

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
        JSONObject loaded = load.await(1);
        assertEquals("load " + loaded, 5, load.lastCode());
        assertEquals(adType, loaded.getString("ad_type"));
        assertEquals(adposId, loaded.getString("ad_id"));
        assertEquals("x" + adposId, loaded.getString("extra"));
        Results shown = show(adposId);
        shown.await(n);
        return shown;
    }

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
        backend.app("1001").ads.put(adposId, Arrays.asList(sources));
    }

    @Test
    public void bnVideoPlaysInItsActivityThenRewardsAndCloses() throws Exception {
        Results loaded = load("1");
        assertEquals("1", loaded.await(1).getString("ad_type"));
        assertEquals(5, loaded.lastCode());
        Results shown = show("1");
        Results.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BnRewardVideoActivity.class.getName(), intent.getComponent().getClassName());
        AdObtainV2Entity ad = (AdObtainV2Entity) intent.getBundleExtra("bn_bundle").getSerializable("ad_data");
        assertEquals("bn_video_1", ad.getAdunion_adid());

        BnRewardVideoActivity video = Robolectric.buildActivity(BnRewardVideoActivity.class, intent).setup().get();
        VideoView vv = video.findViewById(video.getResources().getIdentifier("bn_vv", "id", video.getPackageName()));
        ShadowVideoView player = shadowOf(vv);
        // the video_url came RC4-encrypted; the activity decodes it, downloads the file and then plays it
        Results.until(() -> player.getOnCompletionListener() != null);
        assertEquals(FileUtils.getSDCardPath("richeer/Ad/reward") + "/video/" + HashUtils.md5("bn_video_1"),
                player.getVideoURIString());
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
        BnFloatAd floatAd = (BnFloatAd) shown.last().get("float");
        assertEquals(backend.base() + "/media/float_1.png", floatAd.getPicUrl());
        Results clicks = new Results();
        floatAd.setOnShowCallback((what, msg) -> clicks.result(what, null));
        floatAd.click(activity); // jump_type 2: opens its web page
        assertEquals(Arrays.asList(3), clicks.codes);
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fullscreen_web_dialog"));
    }

    @Test
    public void slotWhoseSourcesAllFailAnswers0ToLoadAndQueuedShow() throws Exception {
        // GDT has no full-screen video and adunion 9 is no platform: both sources fail
        slot("7", source(6, 2, "g1", 1, 2), source(1, 9, "n1", 1, 1));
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
        floatAd.bn_adinfo = backend.app("1001").ads.get("4").get(0).bn_adinfo;
        slot("8", source(7, 1, "i8", 1, 100), source(1, 1, "v8", 0, 200), source(1, 1, "w8", 2, 1),
                floatAd, source(6, 2, "g8", 2, 5));
        Results loaded = load("8");
        assertEquals("5", loaded.await(1).getString("ad_type"));
        assertEquals(5, loaded.lastCode());
    }

    @Test
    public void showQueuedBeforeItsLoadEndsGetsThatLoad() throws Exception {
        slot("9", source(1, 2, "8000000000000009", 1, 1));
        Results loaded = load("9");
        Results shown = show("9");
        shown.await(3);
        assertEquals(Arrays.asList(5), loaded.codes);
        assertEquals(Arrays.asList(1, 4, 2), shown.codes);
        long fetches = backend.received("/v1/ads/obtain-v2").stream().filter(p -> "9".equals(p.get("adpos_id"))).count();
        assertEquals(1, fetches);
    }

    @Test
    public void splashShowsItsPlaceholderAndClosesAfterLimitTime() {
        HashMap<String, Object> p = new HashMap<>();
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
        View logo = ((ViewGroup) placeholder.getChildAt(0)).getChildAt(0);
        assertEquals(splash.getResources().getIdentifier("test_logo", "drawable", splash.getPackageName()),
                shadowOf(((ImageView) logo).getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void downloadNotificationCountsAFileUnderOneMegabyteAsOne() {
        BnAdNotificationView notice = new BnAdNotificationView(activity);
        notice.show(0, "app");
        notice.downLoadSatrt(300 * 1024);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        View view = shadowOf(manager).getNotification(255).contentView.apply(activity, null);
        assertEquals(1, ((ProgressBar) view.findViewById(UIManager.getID(activity, BnR.id.bn_pb_content))).getMax());
        assertEquals("0/1MB", ((TextView) view.findViewById(UIManager.getID(activity, BnR.id.bn_tv_progress))).getText().toString());
        notice.dissmiss();
    }
}
