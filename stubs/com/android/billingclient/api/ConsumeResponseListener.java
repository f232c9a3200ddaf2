/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, 2.x/3.x API shape): there is no
 * Play Store here.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
