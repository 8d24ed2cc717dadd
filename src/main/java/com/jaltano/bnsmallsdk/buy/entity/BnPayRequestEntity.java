/*
 * Carries one purchase through its steps. The constructor keeps the caller's order info and
 * listener, and it seeds a BnPayResultEntity from that order info. BnPayModel.pay later attaches
 * the server's BnOrderResultEntity, and updateOrderData merges further order data into the seeded
 * result. A counter records how many times addLoopTimes has been called.
 */
package com.jaltano.bnsmallsdk.buy.entity;

import android.text.TextUtils;

import com.jaltano.bnsmallsdk.buy.OnPayListener;

public class BnPayRequestEntity {

    private OnPayListener onPayListener;
    private PayOrderInfo orderInfo;
    private BnPayResultEntity bnPayResultEntity;
    private BnOrderResultEntity bnOrderResultEntity;
    /**
     * Starts at zero and only grows through addLoopTimes; nothing here resets or caps it.
     */
    private int loopTimes;

    public BnPayRequestEntity(PayOrderInfo orderInfo, OnPayListener onPayListener) {
        this.orderInfo = orderInfo;
        this.onPayListener = onPayListener;
        initPayResult();
    }

    /**
     * Seeds the product ID and the CP order ID through the D9 and Xl setters, which write
     * commodity_id and cp_trade_sn. With a null orderInfo the result object still exists but stays
     * empty.
     */
    private void initPayResult() {
        bnPayResultEntity = new BnPayResultEntity();
        if (orderInfo != null) {
            bnPayResultEntity.setD9(orderInfo.getProductID());
            bnPayResultEntity.setXl(orderInfo.getCpOrderID());
        }
    }

    /**
     * Commodity and CP order IDs are replaced only when the incoming value is non-empty, so an
     * empty or null value keeps the seeded one. Order number and money (C2 and Je) are always
     * overwritten, even with null.
     */
    public void updateOrderData(BnPayResultEntity entity) {
        if (bnPayResultEntity != null) {
            if (!TextUtils.isEmpty(entity.getD9())) {
                bnPayResultEntity.setD9(entity.getD9());
            }
            if (!TextUtils.isEmpty(entity.getXl())) {
                bnPayResultEntity.setXl(entity.getXl());
            }
            bnPayResultEntity.setC2(entity.getC2());
            bnPayResultEntity.setJe(entity.getJe());
        }
    }

    public BnPayResultEntity getBnPayResultEntity() {
        return bnPayResultEntity;
    }

    public void setBnOrderResultEntity(BnOrderResultEntity bnOrderResultEntity) {
        this.bnOrderResultEntity = bnOrderResultEntity;
    }

    public OnPayListener getOnPayListener() {
        return onPayListener;
    }

    public PayOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public BnOrderResultEntity getBnOrderResultEntity() {
        return bnOrderResultEntity;
    }

    public void addLoopTimes() {
        this.loopTimes++;
    }

    public int getLoopTimes() {
        return loopTimes;
    }
}
