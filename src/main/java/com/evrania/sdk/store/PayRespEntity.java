package com.evrania.sdk.store;

/**
 * The result of a store module's pay: the product paid for and its SDK order number.
 */
public class PayRespEntity {

    public String productId;
    public String cno;
}
