/*
 * Immutable, serializable record of a game's purchase request. It holds role and server data, the
 * product, the CP order and product ids, a remark and the purchase type. Every value is set once
 * in the constructor and only read afterwards.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * The game's purchase request.
 */
public class PurchaseInfo implements Serializable {
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String serverId;
    private final String productId;
    private final String cpOrderId;
    private final String cpProductId;
    private final String remark;
    private final int purchaseType;

    /**
     * No argument is checked: null values are stored as given and show as "null" in toString.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String cpProductId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * 1 one-time (in-app) product, 2 subscription.
     */
    public int getPurchaseType() {
        return purchaseType;
    }

    @Override
    public String toString() {
        // Leaves out roleName, roleLevel, cpProductId and remark, so logs built from this string
        // show only the product, server, role id, CP order and type.
        return "PurchaseInfo{productId=" + productId + ", serverId=" + serverId + ", roleId=" + roleId
                + ", cpOrderId=" + cpOrderId + ", purchaseType=" + purchaseType + "}";
    }
}
