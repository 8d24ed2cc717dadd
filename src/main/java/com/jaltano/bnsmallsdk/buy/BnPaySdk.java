/*
 * Runs a payment flow as a process-wide singleton: pay validates the order, allows one payment at
 * a time through an atomic flag and shows a payment dialog, while queryOrderAfterPay hands the
 * paid order to a BnQueryOrderHandler on its own "bn_pay" HandlerThread. A separate repair flow
 * fetches the server's order list and reports orders whose id is not stored locally. Repair
 * depends on call order: repairOrder before initialization only records the listener and a
 * deferred request, and repairOrderFromInit marks the SDK ready and runs that deferred query.
 * queryState refuses a second repair while one runs.
 */
package com.jaltano.bnsmallsdk.buy;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.SmallLog;
import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.entity.PayOrderInfo;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.database.bn.BnPayOrderService;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.OnRepairOrderListener;
import com.jaltano.bnsmallsdk.small.entity.BnRepairOrderEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BnPaySdk {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile BnPaySdk bnPaySdk;

    private HandlerThread handlerThread;
    private BnQueryOrderHandler bnQueryOrderHandler;

    /**
     * 1 means repairOrder arrived before isInit was set; repairOrderFromInit runs the deferred
     * query and resets it to 0.
     */
    private int lazyRepairState = 0;//lazy for wait bnsdk init
    /**
     * Set when a repair query starts and reset by endQueryOrder before each repair listener
     * callback.
     */
    private int queryState = 0;//0-no query 1-doing query
    private boolean isInit;//bnsdk was init success

    private OnRepairOrderListener onRepairOrderListener;

    /**
     * Set by pay and cleared only when the dialog closes or fails to show, so a second pay in
     * between is refused.
     */
    private AtomicBoolean isPaying = new AtomicBoolean(false);

    private BnPaySdk() {
        handlerThread = new HandlerThread("bn_pay");
        // The thread must be started before getLooper, which returns null for a HandlerThread that
        // is not alive.
        handlerThread.start();
        bnQueryOrderHandler = new BnQueryOrderHandler(handlerThread.getLooper());

    }

    public static BnPaySdk getInstance() {
        if (bnPaySdk == null) {
            synchronized (BnPaySdk.class) {
                if (bnPaySdk == null) {
                    bnPaySdk = new BnPaySdk();
                }
            }
        }

        return bnPaySdk;
    }

    private void showLog(String msg) {
        SmallLog.show("BnPaySdk", msg);
    }

    /**
     * @description zh: 支付后请求判断是否支付成功, 回调有最后的支付结果逻辑，请勿在支付后添加支付结果逻辑
     * @param bnPayRequestEntity
     */
    public void queryOrderAfterPay(BnPayRequestEntity bnPayRequestEntity) {
        if (bnQueryOrderHandler == null) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("bn_pay");
                handlerThread.start();
            }
            bnQueryOrderHandler = new BnQueryOrderHandler(handlerThread.getLooper());
        }

        // What 1 is the handler's WHAT_QUERY, so the entity is checked on the bn_pay thread and
        // its listener receives the outcome from there.
        bnQueryOrderHandler.sendMessage(bnQueryOrderHandler.obtainMessage(1, bnPayRequestEntity));
    }

    /**
     * @description zh: 手动查询本地未记录的订单，结果通过监听回调
     * @param onRepairOrderListener
     */
    public void repairOrder(OnRepairOrderListener onRepairOrderListener) {
        showLog("will repair order");
        // While a query runs, the new caller is rejected with code 1 and the stored listener is
        // left unchanged.
        if (queryState != 0) {
            showLog("repair order now");
            onRepairOrderListener.onRepair(1, "订单正在查询，请勿重复查询", null);
            return;
        }

        // Both repair entry points lock the singleton around reading or changing lazyRepairState
        // and starting the query.
        synchronized (bnPaySdk) {
            this.onRepairOrderListener = onRepairOrderListener;

            // Before initialization the request is parked; the listener stored just above is the
            // one repairOrderFromInit later reports to.
            if (!isInit) {
                showLog("repair order not init, will start lazy");
                lazyRepairState = 1;
                return;
            }

            queryOrder();
        }
    }

    //在管理类成功初始化后调用该方法
    public void repairOrderFromInit() {
        // Set first so any later repairOrder call queries at once instead of deferring.
        isInit = true;

        // Without a registered listener no repair can have been deferred, so initialization only
        // enables future repairs.
        if (onRepairOrderListener == null) {
            showLog("repair from init cancel, no setting listener");
            return;
        }

        if (queryState != 0) {
            showLog("repair order not init, will start lazy");
            onRepairOrderListener.onRepair(1, "订单正在查询，请勿重复查询", null);
            return;
        }

        synchronized (bnPaySdk) {
            // Only a request deferred by repairOrder starts a query here.
            if (lazyRepairState == 1) {
                lazyRepairState = 0;
                queryOrder();
            }
        }
    }

    private void queryOrder() {
        showLog("will start query order");
        queryState = 1;

        BnPayModel bnPayModel = new BnPayModel();
        bnPayModel.queryOrder(new BnPayModel.OnQueryCallBack() {
            @Override
            public void result(int code, String message, List<BnPayResultEntity> datas) {
                // Only code 1 with non-null data counts as success; anything else ends the query
                // and reaches the listener as code 1 with the server message.
                if (code != 1 || datas == null) {
                    endQueryOrder();

                    showLog("query order error " + message);
                    if (onRepairOrderListener != null) {
                        onRepairOrderListener.onRepair(1, message, null);
                    }
                    return;
                }

                showLog("will filter order");
                // filterOrder clears queryState and delivers the code 2 result on the success
                // path.
                filterOrder(datas);
            }
        });
    }

    private void endQueryOrder() {
        queryState = 0;
    }

    /**
     * Returns only server orders whose C2 id is absent from the locally stored order list.
     * Example: server ids [A, B, C] with local [B] yields repair entries for A and C. A null
     * server entry is never reported.
     */
    private void filterOrder(List<BnPayResultEntity> datas) {
        Context context = BnSmallManager.getInstance().getApplicationContext();
        List<String> orders = BnPayOrderService.getOrderList(context);

        List<BnRepairOrderEntity> results = new ArrayList<>();
        for(int i = 0; i < datas.size(); i++) {
            // A null server entry starts as matched, so it is skipped even when the local list is
            // empty.
            boolean theSame = datas.get(i) == null;
            for(int j = 0; j < orders.size(); j++) {
                String itemOid = orders.get(j);
                if (datas.get(i) == null || datas.get(i).getC2().equals(itemOid)) {
                    theSame = true;
                    break;
                }
            }

            if (!theSame) {
                BnRepairOrderEntity bnRepairOrderEntity = new BnRepairOrderEntity();
                bnRepairOrderEntity.setBnOId(datas.get(i).getC2());
                bnRepairOrderEntity.setCpOId(datas.get(i).getXl());
                bnRepairOrderEntity.setProductId(datas.get(i).getD9());
                bnRepairOrderEntity.setMoney(datas.get(i).getJe());
                results.add(bnRepairOrderEntity);
            }
        }

        // State is cleared before the callback, so the listener may start another repair from
        // inside onRepair.
        endQueryOrder();
        if (onRepairOrderListener != null) {
            onRepairOrderListener.onRepair(2, "获取订单成功", results);
        }
    }

    /**
     * @description zh: 支付调用入口
     * @param orderInfo 传入必要数据进行充值
     * @param onPayListener 回调最后支付的结果
     */
    public void pay(PayOrderInfo orderInfo, OnPayListener onPayListener) {
        // With no listener there is no way to report, so the call returns silently and isPaying
        // stays untouched.
        if (onPayListener == null) {
            return;
        }

        // Amount, product name and product id must all be non-empty; otherwise the listener gets
        // code 1 and no payment starts.
        if (orderInfo == null || TextUtils.isEmpty(orderInfo.getAmount())
                || TextUtils.isEmpty(orderInfo.getProductName())
                || TextUtils.isEmpty(orderInfo.getProductID())) {
            showLog("pay error, data has null");
            onPayListener.result(1, "下单失败，请检查参数是否正确", null);
            return;
        }

        // Atomic test-and-set: of two overlapping calls only one proceeds, the other gets code 1.
        if (!isPaying.compareAndSet(false, true)) {
            showLog("pay error, pay now");
            onPayListener.result(1, "当前正在支付，请勿重复支付", null);
            return;
        }

        BnPayRequestEntity bnPayRequestEntity = new BnPayRequestEntity(orderInfo, onPayListener);
        try {
            showLog("will show pay dialog");
            // getPayContext must return an Activity; any other context throws ClassCastException,
            // which the catch below reports as code 1 after releasing the flag.
            FragmentManager fragmentManager = ((Activity)BnSmallManager.getInstance().getPayContext()).getFragmentManager();
            BnPayDialogFragment bnPayDialogFragment = BnPayDialogFragment.newInstance();
            bnPayDialogFragment.setData(bnPayRequestEntity);
            bnPayDialogFragment.setOnCloseListener(new BnPayDialogFragment.OnCloseListener() {
                @Override
                public void onClose() {
                    showLog("will close pay dialog");
                    // Releasing the flag here is what lets the next pay call through.
                    isPaying.compareAndSet(true, false);
                }
            });
            bnPayDialogFragment.show(fragmentManager, "pay");
        } catch (Exception e) {
            e.printStackTrace();
            showLog("show pay dialog error " + e.getMessage());
            isPaying.compareAndSet(true, false);
            if (onPayListener != null) {
                onPayListener.result(1, "打开支付页面失败，请稍后重试", null);
            }
        }
    }
}
