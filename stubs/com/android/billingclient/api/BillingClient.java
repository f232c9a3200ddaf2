/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, 2.x/3.x API shape): there is no
 * Play Store here. The client answers like a Play Store account that never pays: a launched purchase
 * flow ends with no purchase (user cancelled). Product details come from the catalog
 * billing_catalog.json beside this file. Owned (unconsumed) purchases are kept in memory for the
 * process. Callbacks run on the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    private static final String CATALOG = "billing_catalog.json";
    /** Purchases made and not consumed yet, in the order they were made. */
    static final List<Purchase> OWNED = new ArrayList<Purchase>();
    /** Whether the player completes a launched purchase flow; only tests set it. */
    static volatile boolean userPays = false;

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesListener = listener;
    }

    /** The client needs no context here: the catalog and the owned purchases are the process's. */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = checkConnected();
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (SkuDetails details : catalog()) {
                if (params.skus.contains(details.getSku()) && details.json.optString("type").equals(params.type)) {
                    found.add(details);
                }
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, result.getResponseCode() == BillingResponseCode.OK ? found : null);
            }
        });
    }

    /**
     * An owned product or one not in the catalog fails at once (told to the purchases listener too,
     * as the library does); otherwise the flow starts and its end is told to the purchases listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = checkConnected();
        final String sku = params.skuDetails.getSku();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            if (ownedPurchase(sku) != null) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            } else if (findInCatalog(sku) == null) {
                result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
            }
        }
        if (result.getResponseCode() != BillingResponseCode.OK) {
            notifyPurchases(result, null);
            return result;
        }
        if (userPays) {
            List<Purchase> bought = new ArrayList<Purchase>();
            bought.add(grant(activity.getPackageName(), sku));
            notifyPurchases(new BillingResult(BillingResponseCode.OK, ""), bought);
        } else {
            notifyPurchases(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null);
        }
        return result;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        BillingResult result = checkConnected();
        final String token = params.purchaseToken;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (OWNED) {
                Purchase consumed = null;
                for (Purchase p : OWNED) {
                    if (p.getPurchaseToken().equals(token)) {
                        consumed = p;
                    }
                }
                if (consumed != null) {
                    OWNED.remove(consumed);
                } else {
                    result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
                }
            }
        }
        final BillingResult answer = result;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, token);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        BillingResult result = checkConnected();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return new Purchase.PurchasesResult(result, null);
        }
        List<Purchase> list = new ArrayList<Purchase>();
        synchronized (OWNED) {
            for (Purchase p : OWNED) {
                SkuDetails details = findInCatalog(p.getSku());
                if (details != null && details.json.optString("type").equals(skuType)) {
                    list.add(p);
                }
            }
        }
        return new Purchase.PurchasesResult(result, list);
    }

    /**
     * Records a purchase of the product as owned by the player: what the Play Store does when a
     * purchase goes through or a reward (such as a pre-registration one) is granted.
     */
    static Purchase grant(String packageName, String sku) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            String original = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(original.getBytes("UTF-8"));
            Purchase purchase = new Purchase(original, Base64.encodeToString(digest, Base64.NO_WRAP));
            synchronized (OWNED) {
                OWNED.add(purchase);
            }
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void notifyPurchases(final BillingResult result, final List<Purchase> purchases) {
        main.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(result, purchases);
            }
        });
    }

    private BillingResult checkConnected() {
        return connected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
    }

    private static Purchase ownedPurchase(String sku) {
        synchronized (OWNED) {
            for (Purchase p : OWNED) {
                if (p.getSku().equals(sku)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static SkuDetails findInCatalog(String sku) {
        for (SkuDetails details : catalog()) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        return null;
    }

    /** Read from the class path (the build copies it there from stubs/). */
    private static List<SkuDetails> catalog() {
        List<SkuDetails> list = new ArrayList<SkuDetails>();
        try {
            InputStream in = BillingClient.class.getResourceAsStream(CATALOG);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONArray products = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < products.length(); i++) {
                list.add(new SkuDetails(products.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the billing catalog " + CATALOG, e);
        }
        return list;
    }
}
