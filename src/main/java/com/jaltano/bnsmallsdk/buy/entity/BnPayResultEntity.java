/*
 * Describes one order as the order query returns it: order number, commodity ID, CP merchant order
 * number and amount, all kept as strings. Each field has two accessor pairs. One pair is named
 * after the field; the other is C2, D9, Xl or Je. Both pairs read and write the same field (C2
 * order_sn, D9 commodity_id, Xl cp_trade_sn, Je money), so a write through either pair shows
 * through both.
 */
package com.jaltano.bnsmallsdk.buy.entity;

public class BnPayResultEntity {

    private String order_sn;//订单号
    private String commodity_id;//道具ID
    private String cp_trade_sn;//CP 商户订单号
    private String money;//订单金额

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getCommodity_id() {
        return commodity_id;
    }

    public void setCommodity_id(String commodity_id) {
        this.commodity_id = commodity_id;
    }

    public String getCp_trade_sn() {
        return cp_trade_sn;
    }

    public void setCp_trade_sn(String cp_trade_sn) {
        this.cp_trade_sn = cp_trade_sn;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getC2() {
        return order_sn;
    }

    public void setC2(String c2) {
        this.order_sn = c2;
    }

    public String getD9() {
        return commodity_id;
    }

    public void setD9(String d9) {
        this.commodity_id = d9;
    }

    public String getXl() {
        return cp_trade_sn;
    }

    public void setXl(String xl) {
        this.cp_trade_sn = xl;
    }

    public String getJe() {
        return money;
    }

    public void setJe(String je) {
        this.money = je;
    }
}
