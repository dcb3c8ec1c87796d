/*
 * Mutable holder for one purchase: product, price as text, free-form extra data and the buyer's
 * RoleInfo. Its setters and getters only pass references through, with no checks.
 */
package com.dramerix.sdk.bean;

/**
 * 支付信息
 */
public class PayInfo {

    private String desc;
    private String extraInfo;
    /**
     * Kept as a String, so any parsing to a number happens wherever it is read.
     */
    private String money;
    private String productId;
    private String productName;
    /**
     * Stored by reference, so changing the RoleInfo after setRoleInfo also changes what this order
     * sees.
     */
    private RoleInfo roleInfo;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }
}
