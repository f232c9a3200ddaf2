package com.android.billingclient.api;

/** Test-only control of the Play Billing stand-in: whether the player pays, and the owned purchases. */
public final class PlayBillingTestHook {

    public static void reset() {
        BillingClient.userPays = false;
        synchronized (BillingClient.OWNED) {
            BillingClient.OWNED.clear();
        }
    }

    /** a launched purchase flow then ends with a purchase */
    public static void setUserPays(boolean pays) {
        BillingClient.userPays = pays;
    }

    /** the player owns (has bought or been rewarded) the product, unconsumed */
    public static Purchase grant(String packageName, String sku) {
        return BillingClient.grant(packageName, sku);
    }

    public static boolean owns(String sku) {
        synchronized (BillingClient.OWNED) {
            for (Purchase p : BillingClient.OWNED) {
                if (p.getSku().equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }
}
