package com.jaltano.bnsmallsdk.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.buy.entity.BnOrderResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.entity.ProductInfo;
import com.jaltano.bnsmallsdk.buy.iapi.ProductCallBack;
import com.jaltano.bnsmallsdk.buy.manager.BnPayHelper;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;
import com.jaltano.bnsmallsdk.testing.Backend;
import com.jaltano.bnsmallsdk.testing.Results;
import com.jaltano.bnsmallsdk.utils.UIManager;
import com.jaltano.bnsmallsdk.widget.BnWebView;
import com.jaltano.stub.server.BackendStub;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Buy, sendProduct, repair and the product list through BnQdSDK against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BnPayTest {

    private static BackendStub stub;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (stub == null) {
            stub = Backend.start();
            Backend.initBn(activity);
        }
    }

    @Test
    public void paidBuyFinishesThenReportsTheServersOrder() throws Exception {
        Results results = new Results();
        String sn = buyThroughWebPay(order("CP-1", "600", null), results, true);
        results.await(2);
        assertEquals(List.of(10, 2), results.codes);
        JSONObject paid = results.last();
        assertEquals(sn, paid.getString("pay_bn_oid"));
        assertEquals("CP-1", paid.getString("pay_cp_oid"));
        assertEquals("gold_60", paid.getString("pay_pid"));
        assertEquals("600", paid.getString("money"));
        assertEquals("10", stub.order(sn).request.get("pay_type"));  // Alipay was chosen
    }

    @Test
    public void payDialogTakesItsFullWidthAndClosingCancels() {
        Results results = new Results();
        int orders = stub.orders().size();
        BnQdSDK.getInstance().buy(activity, order("CP-2", "600", null), results);
        Fragment dialog = payDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Math.round(300 * activity.getResources().getDisplayMetrics().density), dialog.getView().getWidth());
        click(dialog, BnR.id.bn_iv_close);
        results.await(1);
        assertEquals(List.of(4), results.codes);
        assertEquals(orders, stub.orders().size());
    }

    /** The server's message answers the order whether its alert is confirmed or closed with back or an outside tap. */
    @Test
    public void refusedOrderReportsTheServersMessage() throws Exception {
        for (boolean confirm : new boolean[] {true, false}) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Results results = new Results();
            BnQdSDK.getInstance().buy(activity, order(confirm ? "CP-3" : "CP-3B", "0", null), results);
            click(payDialog(), BnR.id.bn_btn_ok);
            Results.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            if (confirm) {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                alert.cancel();
            }
            results.await(1);
            assertEquals(List.of(1), results.codes);
            assertEquals("订单金额错误", results.last().getString("msg"));
            Results.until(() -> activity.getFragmentManager().findFragmentByTag("pay") == null);
        }
    }

    @Test
    public void sendProductAcknowledgesTheOrder() throws Exception {
        String sn = paidNotifiedOrder("CP-4");
        BnQdSDK.getInstance().sendProduct(activity, sn);
        Results.until(() -> stub.order(sn).acked);
        assertEquals(sn, last(stub.received("/v1/notify-order")).get("order_sn"));
    }

    @Test
    public void repairReportsOnlyPaidUndeliveredOrders() throws Exception {
        String delivered = paidNotifiedOrder("CP-5");
        String missed = paidNotifiedOrder("CP-6");
        BnQdSDK.getInstance().sendProduct(activity, delivered);
        Results.until(() -> stub.order(delivered).acked);
        List<BnRepairOrderEntity> data = repairedOrders();
        BnRepairOrderEntity found = null;
        for (BnRepairOrderEntity e : data) {
            assertFalse(delivered.equals(e.getBnOId()));
            if (missed.equals(e.getBnOId())) {
                found = e;
            }
        }
        assertNotNull(found);
        assertEquals("CP-6", found.getCpOId());
        assertEquals("gold_60", found.getProductId());
        assertEquals("600", found.getMoney());
    }

    /** A null entry in the server's list, with no orders kept locally, is passed over and the repair answers the rest. */
    @Test
    public void repairPassesOverANullServerEntry() throws Exception {
        Context context = BnSmallManager.getInstance().getApplicationContext();
        BnPayOrderService.deleteOrder(context, BnPayOrderService.getOrderList(context));
        String list = BackendStub.b64(BackendStub.rc4(BnSmallManager.getInstance().getSecret(),
                "[null,{\"order_sn\":\"BN-MISSED\"}]".getBytes(StandardCharsets.UTF_8)));
        byte[] body = ("{\"code\":1,\"msg\":\"success\",\"data\":\"" + list + "\"}").getBytes(StandardCharsets.UTF_8);
        HttpServer host = Backend.host(body);
        String url = Constant.URL_QUERY_ORDER;
        Constant.URL_QUERY_ORDER = "http://127.0.0.1:" + host.getAddress().getPort() + "/v1/push-olog-v2";
        try {
            List<BnRepairOrderEntity> data = repairedOrders();
            assertEquals(1, data.size());
            assertEquals("BN-MISSED", data.get(0).getBnOId());
        } finally {
            Constant.URL_QUERY_ORDER = url;
            host.stop(0);
        }
    }

    /**
     * The re-query of queued orders passes over a result without an order number, and once the timeout
     * sweep empties the queue no further round is scheduled (the next queued order starts its own).
     */
    @Test
    public void queuedOrdersSkipResultsWithoutOrderAndTheLoopEndsWithTheQueue() {
        List<Object[]> answers = new ArrayList<>();
        BnQueryOrderHandler handler = new BnQueryOrderHandler(Looper.getMainLooper());
        BnPayRequestEntity[] queued = new BnPayRequestEntity[2];
        for (int i = 0; i < 2; i++) {
            queued[i] = new BnPayRequestEntity(order("CP-Q" + i, "600", null), (code, msg, r) -> answers.add(new Object[]{code, r}));
            BnOrderResultEntity created = new BnOrderResultEntity();
            created.setOrder_sn("BN-Q" + i);
            queued[i].setBnOrderResultEntity(created);
            handler.handleMessage(handler.obtainMessage(BnQueryOrderHandler.WHAT_FRIST_RESULT,
                    new BnQueryOrderHandler.QueryResultEntity(0, "", queued[i], null)));
        }
        for (int i = 0; i < 90; i++) {
            queued[1].addLoopTimes();
        }
        handler.removeCallbacksAndMessages(null);
        BnPayResultEntity paid = new BnPayResultEntity();
        paid.setC2("BN-Q0");
        handler.handleMessage(handler.obtainMessage(BnQueryOrderHandler.WHAT_RQUEST_RESULT,
                new BnQueryOrderHandler.QueryResultEntity(1, "", null, Arrays.asList(new BnPayResultEntity(), paid))));
        assertEquals(2, answers.size());
        assertEquals(2, answers.get(0)[0]);
        assertEquals("BN-Q0", ((BnPayResultEntity) answers.get(0)[1]).getC2());
        assertEquals(8, answers.get(1)[0]);
        assertFalse(handler.hasMessages(BnQueryOrderHandler.WHAT_RQUEST_AGAIN));
    }

    @Test
    public void productListAnswersTheDefaultCurrencyOrWhatFailed() throws Exception {
        List<Object[]> answers = new ArrayList<>();
        ProductCallBack cb = new ProductCallBack() {
            @Override
            public void onSuccess(String currency, String symbol, JSONArray list) {
                answers.add(new Object[]{currency, symbol, list});
            }

            @Override
            public void onFail(int state, String message) {
                answers.add(new Object[]{state, message});
            }
        };
        BnQdSDK.getInstance().getProductList(activity, cb);
        Results.until(() -> answers.size() == 1);
        assertEquals("CNY", answers.get(0)[0]);
        assertEquals("¥", answers.get(0)[1]);
        JSONArray list = (JSONArray) answers.get(0)[2];
        assertEquals(2, list.length());
        assertEquals("gold_300", list.getJSONObject(1).getString("cp_pid"));
        assertEquals("com.example.game.gold300", list.getJSONObject(1).getString("ga_pid"));
        assertEquals("30", list.getJSONObject(1).getString("price"));
        assertEquals(2, ProductInfo.getInstance().getList().size());

        stub.app("1001").products = null;
        BnQdSDK.getInstance().getProductList(activity, cb);
        Results.until(() -> answers.size() == 2);
        assertEquals(0, answers.get(1)[0]);
        assertEquals("no products", answers.get(1)[1]);

        stub.app("1001").products = new BackendStub.Products();
        BnQdSDK.getInstance().getProductList(activity, cb);
        Results.until(() -> answers.size() == 3);
        assertEquals(0, answers.get(2)[0]);
        assertEquals("获取商品列表失败：没有默认货币", answers.get(2)[1]);
    }

    /** A paid order ahead in the server's list with the same cp order, product and money is not taken. */
    @Test
    public void orderQueryMatchesOnOrderSnOnly() throws Exception {
        String other = paidNotifiedOrder("CP-SAME");
        Results results = new Results();
        String sn = buyThroughWebPay(order("CP-SAME", "600", null), results, true);
        results.await(2);
        assertEquals(List.of(10, 2), results.codes);
        assertEquals(sn, results.last().getString("pay_bn_oid"));
    }

    @Test
    public void payUrlSchemesPickTheirChannel() {
        assertEquals("bn:f23ed13e,pclose,1", scheme("f23ed13e://pclose/1"));
        assertEquals("http:https://pay.example/1", scheme("https://pay.example/1"));
        assertEquals("http:http://pay.example/1", scheme("http://pay.example/1"));
        assertEquals("wx:weixin://wap/pay?x=1", scheme("weixin://wap/pay?x=1"));
        assertEquals("other:alipays://platformapi/startapp", scheme("alipays://platformapi/startapp"));
        assertEquals("error:支付链接格式错误", scheme("no-scheme"));
        assertEquals("error:不存在回调链接", scheme(""));
    }

    @Test
    public void pageLoadedAfterAnErrorIsNotStoppedByTheEarlierTimeout() {
        BnWebView web = new BnWebView(activity);
        List<String> events = new ArrayList<>();
        web.setOnProgressListener(new BnWebView.OnProgressListener() {
            public void onPageStarted(WebView view, String url, Bitmap icon) {}
            public void onPageFinished(WebView view, String url) {}
            public void onPageRealFinish(WebView view) { events.add("finish"); }
            public void onPageError(WebView view) { events.add("error"); }
            public void onPageTimeOut() { events.add("timeout"); }
        });
        WebView view = web.getWebView();
        web.onPageStarted(view, "https://pay.example/1", null);
        web.onPageError(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        web.onPageStarted(view, "https://pay.example/2", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        web.onPageRealFinish(view);
        assertEquals(List.of("error", "finish"), events);
    }

    @Test
    public void phoneLinkWithoutADialerDoesNotCrash() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new BnWebView(activity).telInterceptResult("tel:10086");
    }

    // ---------- helpers ----------

    /** Sets the repair listener, waits for its answer, checks that it is code 2 and gives the orders it names. */
    private static List<BnRepairOrderEntity> repairedOrders() {
        List<Object[]> answers = new ArrayList<>();
        BnQdSDK.getInstance().setOnRepairListener((code, msg, data) -> answers.add(new Object[]{code, data}));
        Results.until(() -> !answers.isEmpty());
        assertEquals(2, answers.get(0)[0]);
        @SuppressWarnings("unchecked")
        List<BnRepairOrderEntity> data = (List<BnRepairOrderEntity>) answers.get(0)[1];
        return data;
    }

    private static PayOrderInfo order(String cpOrderId, String amount, String notifyUrl) {
        PayOrderInfo info = new PayOrderInfo();
        info.setCpOrderID(cpOrderId);
        info.setProductID("gold_60");
        info.setProductName("60金币");
        info.setAmount(amount);
        info.setServerID("s1");
        info.setRoleID("r1");
        info.setRoleName("role");
        info.setNotifyUrl(notifyUrl);
        return info;
    }

    /** A buy the game's server is notified of (no order query: the game gets only 10), then paid. */
    private String paidNotifiedOrder(String cpOrderId) {
        Results results = new Results();
        String sn = buyThroughWebPay(order(cpOrderId, "600", "http://127.0.0.1/notify"), results, true);
        results.await(1);
        assertEquals(List.of(10), results.codes);
        return sn;
    }

    /**
     * Buys with Alipay through the pay dialog; once the order exists it is marked paid (when asked) and the
     * web pay page closes itself the way the stand-in's page does, through the SDK's WebViewClient.
     */
    private String buyThroughWebPay(PayOrderInfo info, Results results, boolean markPaid) {
        int before = stub.orders().size();
        BnQdSDK.getInstance().buy(activity, info, results);
        Fragment dialog = payDialog();
        click(dialog, BnR.id.bn_rl_buy_alipay);
        click(dialog, BnR.id.bn_btn_ok);
        Results.until(() -> stub.orders().size() > before);
        String sn = last(stub.orders()).orderSn;
        if (markPaid) {
            assertTrue(stub.markPaid(sn));
        }
        Results.until(() -> shown(dialog.getChildFragmentManager().findFragmentByTag("payweb")));
        Fragment web = dialog.getChildFragmentManager().findFragmentByTag("payweb");
        ViewGroup content = web.getView().findViewById(UIManager.getID(activity, BnR.id.yh_fl_content));
        WebView webView = (WebView) content.getChildAt(0);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "f23ed13e://pclose"));
        return sn;
    }

    private Fragment payDialog() {
        Results.until(() -> shown(activity.getFragmentManager().findFragmentByTag("pay")));
        return activity.getFragmentManager().findFragmentByTag("pay");
    }

    private static boolean shown(Fragment f) {
        return f != null && f.isAdded() && !f.isRemoving() && f.getView() != null;
    }

    private void click(Fragment f, String id) {
        f.getView().findViewById(UIManager.getID(activity, id)).performClick();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static String scheme(String url) {
        String[] out = new String[1];
        BnPayHelper.switchPay(url, new BnPayHelper.OnSwitchPayCallBack() {
            @Override
            public void onHttpCallBack(String u) {
                out[0] = "http:" + u;
            }

            @Override
            public void onBnCallBack(String[] strings) {
                out[0] = "bn:" + String.join(",", strings);
            }

            @Override
            public void onWxCallBack(String u) {
                out[0] = "wx:" + u;
            }

            @Override
            public void onOtherCallBack(String u) {
                out[0] = "other:" + u;
            }

            @Override
            public void error(String msg) {
                out[0] = "error:" + msg;
            }
        });
        return out[0];
    }
}
