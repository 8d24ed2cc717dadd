/*
 * Bundles the four order values handed to the store purchase flow: order number, store product id,
 * notify URL and explain URL. Each starts as an empty string, so getters return "" rather than
 * null until a setter assigns another value, including null.
 */
package com.jaltano.bnsmallsdk.small.entity;

/**
 * 下单要传给谷歌的entity类
 */
public class OrderEntity {

    //订单号
    private String order_sn = "";
    //谷歌商品id
    private String google_commodity_id = "";
    //回调地址
    private String notify_url = "";
    //说明地址
    private String explain_url = "";

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getGoogle_commodity_id() {
        return google_commodity_id;
    }

    public void setGoogle_commodity_id(String google_commodity_id) {
        this.google_commodity_id = google_commodity_id;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getExplain_url() {
        return explain_url;
    }

    public void setExplain_url(String explain_url) {
        this.explain_url = explain_url;
    }
}
