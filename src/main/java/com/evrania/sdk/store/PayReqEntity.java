package com.evrania.sdk.store;

/**
 * What the game pays for through a store module: the values a store order is placed with
 * (see RequestPlaceOrder).
 */
public class PayReqEntity {

    /**
     * E.g onestore
     */
    public String paymentType;
    public String userId;
    public String productId;
    public String serverId;
    public String roleId;
    public String mobileTransId; // Mobile transaction number
    public String gameCno; // Merchant-related transaction number

    @Override
    public String toString() {
        return "PayReqEntity [paymentType=" + paymentType + ", userId=" + userId + ", productId=" + productId
                + ", serverId=" + serverId + ", roleId=" + roleId + ", mobileTransId=" + mobileTransId
                + ", gameCno=" + gameCno + "]";
    }
}
