/*
 * Fetches Google Play product details for a list of in-app product ids and returns them through
 * one callback. The constructor stores the application context, the callback and a copy of the
 * ids. execute() builds a billing client and connects. A successful setup starts an asynchronous
 * details query, and the response listener matches each requested id against the returned details
 * to build a map. Every path after connecting ends in quitOnSuccess or quitOnError, and each of
 * these closes the client before calling the callback. If the context or callback was null, or the
 * id list was empty, execute() returns and no callback ever fires.
 */
package com.evrania.sdk.google.iab;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabError;
import com.evrania.sdk.google.iab.entity.GoogleIabProduct;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * this class is used to fetch iab products from google play store
 */
public class GetIabProductsHelper {

	/**
	 * A new client is built on each execute() call. The query step and both quit methods use it,
	 * and the quit methods close it.
	 */
	private BillingClient mBillingClient;
	private GoogleIabCallback<HashMap<String,GoogleIabProduct>> callback = null;
	private ArrayList<String> skus = null;
	private Context mAppContext = null;

	/**
	 * Filled only by handleQueryResult on a billing callback, and then read by quitOnSuccess.
	 */
	private volatile HashMap<String,GoogleIabProduct> products;

	/**
	 * @param context the api caller's context
	 * @param skus the product id list which you want to query
	 * @param callback a callback method to return the response back
	 */
	public GetIabProductsHelper(Context context, ArrayList<String> skus, GoogleIabCallback<HashMap<String,GoogleIabProduct>> callback) {

		// With a null callback or context, every field stays null and execute() later returns
		// without doing anything.
		if (callback == null || context == null) {
			return;
		}
		mAppContext = context.getApplicationContext();

		this.callback = callback;
		
		if(skus != null && skus.size() > 0) {
			// The ids are copied, so later changes to the caller's list do not alter the query. A
			// null or empty list leaves skus null.
			this.skus = new ArrayList<>();
			this.skus.addAll(skus);
		}
	}

	public void execute() {

		if (callback == null || mAppContext == null) {
			return;
		}

		if (skus == null || skus.size() <= 0) {
			return;
		}
		
		// Purchase updates go to a no-op listener because this helper only reads product details.
		mBillingClient = BillingClient.newBuilder(mAppContext)
				.setListener(emptyPurchasesUpdatedListener)
				.enablePendingPurchases()
				.build();
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				int responseCode = billingResult.getResponseCode();
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					GoogleIabLogger.i("google iab set up successfully");
					querySkuDetails();
				} else {
					quitOnError(new GoogleIabError(billingResult.getResponseCode(),billingResult.getDebugMessage()));
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// A lost service connection is reported as an error with a fixed code. No
				// reconnect is attempted.
				quitOnError(new GoogleIabError(-505,"onBillingServiceDisconnected"));
			}
		});
	}

	private PurchasesUpdatedListener emptyPurchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

		}
	};

	private void querySkuDetails() {
		GoogleIabLogger.i("---google iab starts to query the sku details---");
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		// Only the in-app product type is queried, so subscription ids come back without details.
		params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
		mBillingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
	}

	private SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
		@Override
		public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
			// An OK response with an empty list is still treated as an error. Callers get onError
			// when none of the ids exist.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && (list != null && list.size() > 0)) {
				GoogleIabLogger.i("query the sku details successfully");
				handleQueryResult(list);
			} else {
				quitOnError(new GoogleIabError(billingResult.getResponseCode(),billingResult.getDebugMessage()));
			}
		}
	};

	private void handleQueryResult(List<SkuDetails> list) {
		products = new HashMap<>();
		int i;
		int size = skus.size();
		String sku;
		// The outer loop keeps each map key as the caller spelled it, and matching ignores case.
		// For example, a request for "Gem_100" that returns "gem_100" is stored under "Gem_100".
		// Ids with no match are left out, so the map can be smaller than the list.
		for (i=0; i<size; i++) {
			sku = skus.get(i);
			for (SkuDetails details : list) {
				if (sku.equalsIgnoreCase(details.getSku())) {
					GoogleIabLogger.i(sku + " => " + details.toString());
					products.put(sku,new GoogleIabProduct(details));
				}
			}
		}
		quitOnSuccess();
	}

	private void quitOnSuccess() {

		GoogleIabLogger.e("GetIabProductsHelper quitOnSuccess() called in thread "+ Thread.currentThread().getId());

		if (callback == null) {
			return;
		}
		// The client is closed before the callback runs, so callers cannot reuse it.
		mBillingClient.endConnection();

		callback.onSuccess(products);
	}

	private void quitOnError(GoogleIabError error) {

		GoogleIabLogger.e("GetIabProductsHelper quitOnError() called in thread "+ Thread.currentThread().getId());

		if (callback == null) {
			return;
		}
		mBillingClient.endConnection();

		callback.onError(error);
	}
}
