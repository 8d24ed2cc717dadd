/*
 * Holds the reply to an order request: order number, commodity ID, notify and explain URLs and the
 * payment link, all as plain strings with getters and setters. BnPayModel.pay receives one from
 * its HTTP callback and stores it on the caller's BnPayRequestEntity. Each field stays null unless
 * it is set.
 */
package com.jaltano.bnsmallsdk.buy.entity;

public class BnOrderResultEntity {

    private String order_sn;//订单号
    private String apple_commodity_id;//道具ID
    private String notify_url;
    private String explain_url;
    private String url;//支付链接

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getApple_commodity_id() {
        return apple_commodity_id;
    }

    public void setApple_commodity_id(String apple_commodity_id) {
        this.apple_commodity_id = apple_commodity_id;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
