/*
 * Copies the Play Billing SkuDetails of one product into plain fields once, at construction, and
 * offers only getters.
 */
package com.evrania.sdk.google.iab.entity;

import com.android.billingclient.api.SkuDetails;

/**
 * The details of one Google Play in-app product, as the game reads them.
 */
public class GoogleIabProduct {

    private String productId;
    private String title;
    private String description;
    /**
     * Formatted for display, with the currency symbol.
     */
    private String price;
    /**
     * Price in micro-units, a million per currency unit: 0.99 becomes 990000.
     */
    private long priceAmountMicros;
    /**
     * ISO 4217 code such as USD, the unit of the micros amount.
     */
    private String priceCurrencyCode;

    public GoogleIabProduct(SkuDetails details) {
        productId = details.getSku();
        title = details.getTitle();
        description = details.getDescription();
        price = details.getPrice();
        priceAmountMicros = details.getPriceAmountMicros();
        priceCurrencyCode = details.getPriceCurrencyCode();
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
