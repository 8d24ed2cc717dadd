/*
 * Polls the payment server for the outcome of paid orders on the looper it is given, delivering
 * code 2 for success or code 8 for failure to each order's OnPayListener. WHAT_QUERY checks one
 * order by its order_sn; an unconfirmed order joins orderQueue, and the first to join starts a
 * loop of WHAT_RQUEST_AGAIN messages LOOP_TIME apart. Each round counts attempts, may fetch the
 * full order list, matches it against the queue and drops orders after 90 rounds. Model callbacks
 * only post WHAT_FRIST_RESULT or WHAT_RQUEST_RESULT back, so orderQueue is read and changed only
 * from handleMessage.
 */
package com.jaltano.bnsmallsdk.buy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;

import java.util.ArrayList;
import java.util.List;

public class BnQueryOrderHandler extends Handler {
    public static final int WHAT_QUERY = 1;//进行查询
    public static final int WHAT_FRIST_RESULT = 2;//第一次请求返回的结果数据解析
    public static final int WHAT_RQUEST_AGAIN = 3;//延时再请求查询列表中的数据
    public static final int WHAT_RQUEST_RESULT = 4;//再次请求订单的查询结果数据解析

    /**
     * Ten seconds between rounds; with the 90-round limit an order is dropped after roughly
     * fifteen minutes of rounds plus query time.
     */
    public static final int LOOP_TIME = 1000 * 10;

    /**
     * Orders awaiting confirmation; while it holds entries, either a retry message or the list
     * query it started is pending.
     */
    private List<BnPayRequestEntity> orderQueue = new ArrayList<>();

    public BnQueryOrderHandler(Looper looper) {
        super(looper);
    }

    private void showLog(String msg) {
        SmallLog.show("BnQueryOrderHandler", msg);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The instanceof checks also drop messages whose obj is null or of another type.
        switch (msg.what) {
            case WHAT_QUERY:
                if (msg.obj instanceof BnPayRequestEntity) {
                    BnPayRequestEntity bnPayRequestEntity = (BnPayRequestEntity) msg.obj;
                    query(bnPayRequestEntity);
                }
                break;

            case WHAT_FRIST_RESULT:
                if (msg.obj instanceof QueryResultEntity) {
                    QueryResultEntity queryResultEntity = (QueryResultEntity) msg.obj;
                    queryOrderFristResult(queryResultEntity);
                }
                break;

            case WHAT_RQUEST_AGAIN:
                queryFailOrder();
                break;

            case WHAT_RQUEST_RESULT:
                if (msg.obj instanceof QueryResultEntity) {
                    QueryResultEntity queryResultEntity = (QueryResultEntity) msg.obj;
                    queryOrdersResult(queryResultEntity);
                }
                break;

            default:
                break;
        }
    }

    private void query(BnPayRequestEntity bnPayRequestEntity) {
        if (bnPayRequestEntity == null) {
            return;
        }

        // Without an order_sn there is nothing to match, so the order fails at once with code 8
        // instead of entering the queue.
        if (bnPayRequestEntity.getBnOrderResultEntity() == null
                || TextUtils.isEmpty(bnPayRequestEntity.getBnOrderResultEntity().getOrder_sn())) {
            callBackError(bnPayRequestEntity, "获取订单号失败");
            return;
        }

        queryOrder(bnPayRequestEntity);
    }

    private void queryOrder(final BnPayRequestEntity bnPayRequestEntity) {
        String orderId = bnPayRequestEntity.getBnOrderResultEntity().getOrder_sn();

        BnPayModel bnPayModel = new BnPayModel();
        // The result is posted back instead of handled in the callback, so queue changes stay on
        // this handler's thread whichever thread the model calls back on.
        bnPayModel.queryOrder(orderId, new BnPayModel.OnQueryCallBack() {
            @Override
            public void result(int code, String message, List<BnPayResultEntity> datas) {
                showLog("query order result " + code);
                QueryResultEntity queryResultEntity = new QueryResultEntity(
                        code, message, bnPayRequestEntity, datas);
                sendMessage(obtainMessage(WHAT_FRIST_RESULT, queryResultEntity));
            }
        });
    }

    private void queryOrderFristResult(QueryResultEntity queryResultEntity) {
        try {
            if (queryResultEntity == null || queryResultEntity.bnPayRequestEntity == null) {
                return;
            }

            // Only code 1 with a result whose C2 equals this order's order_sn counts as paid; the
            // entity is updated from that result before the listener gets code 2.
            if (queryResultEntity.code == 1) {
                List<BnPayResultEntity> data = queryResultEntity.results;
                if (data != null && !data.isEmpty()) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i) != null && data.get(i).getC2() != null && data.get(i).getC2().equals(
                                queryResultEntity.bnPayRequestEntity.getBnOrderResultEntity().getOrder_sn())) {
                            queryResultEntity.bnPayRequestEntity.updateOrderData(data.get(i));
                            queryResultEntity.bnPayRequestEntity.getOnPayListener().result(2,
                                    "支付成功", queryResultEntity.bnPayRequestEntity.getBnPayResultEntity());
                            return;
                        }
                    }
                }
            }

            // Any other outcome, including a failed query or an empty list, queues the order for
            // the retry loop.
            orderQueue.add(queryResultEntity.bnPayRequestEntity);

            // Size 1 means this entry just made the queue non-empty and no loop is pending; with
            // more entries the running loop already covers it.
            if (orderQueue.size() == 1) {
                sendMessageDelayed(obtainMessage(WHAT_RQUEST_AGAIN), LOOP_TIME);
            }
        } catch(Throwable e) {
            e.printStackTrace();

            queryResultEntity.bnPayRequestEntity.getOnPayListener().result(8,
                    "查询订单错误", queryResultEntity.bnPayRequestEntity.getBnPayResultEntity());
        }
    }

    private void queryFailOrder() {
        // An empty queue ends the loop, since no further retry message is scheduled from here.
        if (orderQueue == null || orderQueue.isEmpty()) {
            showLog("the fail order is null");
            return;
        }

        // True when at least one queued order is due, so one list query serves all; e.g. orders at
        // counts 14 and 3 trigger a query because the second is still in its first 12 rounds.
        boolean doNextRequest = false;
        try {
            for(int i = 0; i < orderQueue.size(); i++) {
                BnPayRequestEntity bnPayRequestEntity = orderQueue.get(i);
                // Counts grow every round whether or not a query is sent, so skipped rounds still
                // advance toward the 90-round limit.
                bnPayRequestEntity.addLoopTimes();

                // 前12轮每轮都请求，之后每6轮请求一次
                if (bnPayRequestEntity.getLoopTimes() <= 12) {
                    doNextRequest = true;
                } else if (bnPayRequestEntity.getLoopTimes() % 6 == 0) {
                    doNextRequest = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // No order due, so wait another LOOP_TIME; e.g. a lone order at count 13 is skipped until
        // count 18.
        if (!doNextRequest) {
            sendMessageDelayed(obtainMessage(WHAT_RQUEST_AGAIN), LOOP_TIME);
            return;
        }

        BnPayModel bnPayModel = new BnPayModel();
        // This list query carries no order id; its reply holds no request entity and is matched
        // against the whole queue.
        bnPayModel.queryOrder(new BnPayModel.OnQueryCallBack() {
            @Override
            public void result(int code, String message, List<BnPayResultEntity> datas) {
                showLog("query order result " + code);
                QueryResultEntity queryResultEntity = new QueryResultEntity(
                        code, message, null, datas);
                sendMessage(obtainMessage(WHAT_RQUEST_RESULT, queryResultEntity));
            }
        });
    }

    private void queryOrdersResult(QueryResultEntity queryResultEntity) {
        if (queryResultEntity == null) {
            return;
        }

        // A failed query skips matching but still runs the sweep and reschedule below.
        if (queryResultEntity.code == 1) {
            if (orderQueue == null || orderQueue.isEmpty()) {
                showLog("the fail orders is null");
                return;
            }

            List<BnPayResultEntity> results = queryResultEntity.results;
            if (results != null && !results.isEmpty()) {
                for(int i = 0; i < results.size(); i++) {
                    for(int j = 0; j < orderQueue.size(); j++) {
                        String orderId = null;
                        if (orderQueue.get(j) != null && orderQueue.get(j).getBnOrderResultEntity() != null) {
                            orderId = orderQueue.get(j).getBnOrderResultEntity().getOrder_sn();
                        }

                        if (results.get(i) != null && results.get(i).getC2() != null && results.get(i).getC2().equals(orderId)) {
                            BnPayRequestEntity bnPayRequestEntity = orderQueue.get(j);
                            bnPayRequestEntity.updateOrderData(results.get(i));

                            BnPayResultEntity bnPayResultEntity = bnPayRequestEntity.getBnPayResultEntity();
                            bnPayRequestEntity.getOnPayListener().result(2,
                                    "支付成功", bnPayResultEntity);

                            // Breaking right after removal stops the inner scan before index j is
                            // used on the shortened list; the outer loop moves on to the next
                            // result.
                            orderQueue.remove(bnPayRequestEntity);
                            break;
                        }
                    }
                }
            }
        }

        if (orderQueue == null || orderQueue.isEmpty()) {
            return;
        }

        try {
            for(int i = 0; i < orderQueue.size(); i++) {
                BnPayRequestEntity bnPayRequestEntity = orderQueue.get(i);
                // The limit is checked after matching, so an order confirmed in its 90th round is
                // reported as paid, not failed.
                if (bnPayRequestEntity.getLoopTimes() >= 90) {
                    bnPayRequestEntity.getOnPayListener().result(8,
                            "订单查询失败", bnPayRequestEntity.getBnPayResultEntity());
                    orderQueue.remove(i);
                    // Steps back so the element shifted into index i is not skipped; removing
                    // index 1 of [A, B, C] moves C to index 1, which is checked next.
                    i--;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The sweep may have emptied the queue; the next queued order then starts a new loop.
        if (orderQueue.isEmpty()) {
            return;
        }

        // Reschedules while orders remain, including after a failed query (code not 1), so the
        // loop continues until the queue empties.
        sendMessageDelayed(obtainMessage(WHAT_RQUEST_AGAIN), LOOP_TIME);
    }

    private void callBackError(final BnPayRequestEntity bnPayRequestEntity, final String msg) {
        // Delivered on the main thread, unlike the success and failure callbacks elsewhere in this
        // class, which run on this handler's thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bnPayRequestEntity.getOnPayListener() != null) {
                    bnPayRequestEntity.getOnPayListener().result(8,
                            msg, bnPayRequestEntity.getBnPayResultEntity());
                }
            }
        });
    }

    /**
     * Carries a model callback result onto the handler thread; bnPayRequestEntity is set for
     * single-order queries and null for list queries.
     */
    public static class QueryResultEntity {
        int code;
        String msg;
        BnPayRequestEntity bnPayRequestEntity;
        List<BnPayResultEntity> results;

        public QueryResultEntity(int code, String msg, BnPayRequestEntity bnPayRequestEntity, List<BnPayResultEntity> results) {
            this.code = code;
            this.msg = msg;
            this.bnPayRequestEntity = bnPayRequestEntity;
            this.results = results;
        }
    }
}
