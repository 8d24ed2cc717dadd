/*
 * Holds four string values (bnOId, cpOId, money and productId) behind plain getters and setters,
 * with no validation or defaults, so each reads null until its setter runs.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 补单时返回数据的对象
 */
public class BnRepairOrderEntity {

    private String bnOId;

    private String cpOId;

    /**
     * The amount is kept as text, so no number format or range check happens here.
     */
    private String money;

    private String productId;


    public String getBnOId() {
        return bnOId;
    }

    public void setBnOId(String bnOId) {
        this.bnOId = bnOId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCpOId() {
        return cpOId;
    }

    public void setCpOId(String cpOId) {
        this.cpOId = cpOId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
