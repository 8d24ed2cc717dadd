/*
 * Mutable holder for one game purchase order, set through setters and read through getters. Text
 * fields stay null and the two levels stay 0 until they are set. Nothing is checked or converted
 * here, so amount and product count keep whatever text the caller gives. Seven fields have setters
 * but no getter in this class: role level, VIP level, server name, product count, product type,
 * description and rate.
 */
package com.jaltano.bnsmallsdk.buy.entity;

/**
 * 游戏下单信息，由 BnEngineAdapter / 渠道填入，支付流程读取
 */
public class PayOrderInfo {

    private String cpOrderID;//CP 订单号
    private String roleID;//角色ID
    private String roleName;//角色名
    /**
     * This is an int, so it is 0 when never set, while the String fields stay null.
     */
    private int roleLevel;//角色等级
    private int vipLevel;//VIP等级
    private String serverID;//区服ID
    private String serverName;//区服名
    /**
     * This is held as text, not as a number, so its format and units are whatever the setter was
     * given.
     */
    private String amount;//金额
    private String productCount;//商品数量
    private String productName;//商品名
    private String productType;//商品类型
    private String productID;//商品ID
    private String desc;//描述
    private String rate;//兑换比例
    private String notifyUrl;//支付回调地址，非空时走网页支付

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
}
