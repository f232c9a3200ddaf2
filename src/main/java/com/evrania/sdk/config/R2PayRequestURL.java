/*
 * Builds the three pay endpoint URLs by appending fixed paths to the R2_PAY_URL base.
 */
package com.evrania.sdk.config;

import android.content.Context;

/**
 * Description : 支付接口地址, 基础地址来自manifest的meta-data R2_PAY_URL
 */
public class R2PayRequestURL {

    public static final String PLACE_ORDER = "pay/placeOrder";
    public static final String SEND_PAY_RESULT = "pay/payResult";
    public static final String ONE_STORE_PLACE_ORDER = "pay/oneStorePlaceOrder";

    /**
     * The base is read from the manifest on every call; if it is unset, this returns just
     * "pay/placeOrder".
     */
    public static String getPlaceOrderUrl(Context context) {
        return R2Constants.getBaseUrl(context, R2Constants.META_PAY_URL) + PLACE_ORDER;
    }

    public static String getSendPayResultUrl(Context context) {
        return R2Constants.getBaseUrl(context, R2Constants.META_PAY_URL) + SEND_PAY_RESULT;
    }

    public static String getOneStorePlaceOrderUrl(Context context) {
        return R2Constants.getBaseUrl(context, R2Constants.META_PAY_URL) + ONE_STORE_PLACE_ORDER;
    }
}
