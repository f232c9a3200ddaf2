/*
 * Recovers in-app purchases that Google Play still reports as owned. start() makes sure a
 * main-looper handler exists, then reuses a connected billing client or builds and connects a new
 * one. The purchase query runs on a new thread. A purchased item matching the pre-registration id
 * is sent to the server and consumed once the server succeeds. Any other purchased item is stored
 * as a pay result, consumed, and then GoogleIabOrdersHandler is started to upload the stored rows.
 * Player ids and the pre-registration id should be set through initData or the setters before
 * start(), because the requests read them.
 */
package com.evrania.sdk.google.iab;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.evrania.sdk.RTApiRequest;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.google.iab.entity.GooglePayLoad;
import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;
import com.evrania.sdk.google.iab.utils.R2IABUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * send 补单 result to server
 *
 */
public class IabResubmitOrderHelper {

	private static volatile IabResubmitOrderHelper instance = null;

	/**
	 * Returns null for a null context. Otherwise it returns the single instance, which holds only
	 * the application context.
	 */
	public static IabResubmitOrderHelper getInstance(Context context){

		if (context == null) {
			return null;
		}

		if (instance == null) {
			synchronized (IabResubmitOrderHelper.class) {
				if (instance == null) {
					instance = new IabResubmitOrderHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private IabResubmitOrderHelper(Context context){

		mCtx = context;
	}

	private Context mCtx;
	private volatile PayResultDbHelper payResultDbHelper;
	private volatile String preRegSku = "";
	private volatile String preRegExtraData = "";
	private volatile String userId = "";
	private volatile String roleId = "";
	private volatile String serverId = "";
	/**
	 * Created on the first start() from the main looper. Every hop back to the main thread posts
	 * through it. If it is null, start() returns before connecting.
	 */
	private volatile Handler handler = null;

	private volatile BillingClient billingClient = null;
	/**
	 * Set true after a successful setup and false in end(). It lets start() skip reconnecting and
	 * query straight away.
	 */
	private volatile boolean isConnected = false;
	/**
	 * Set when any purchase other than the pre-registration one is seen. Nothing here clears it,
	 * so after the first such purchase, every later query run also posts the upload step.
	 */
	private volatile boolean foundMissingPurchase = false;

	public void setPreRegProductId(String preRegProductId) {
		preRegSku = preRegProductId;
	}

	public void setPreRegExtraData(String preRegExtraData) {
		this.preRegExtraData = preRegExtraData;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * Sets all five request fields at once. The pre-registration request and the fallback user id
	 * for stored pay results read these fields.
	 */
	public void initData(String userId, String roleId, String serverId, String preRegProductId,String extraData) {
		this.userId = userId;
		this.roleId = roleId;
		this.serverId = serverId;

		preRegSku = preRegProductId;
		preRegExtraData = extraData;
	}

	public void initEmptyData(){
	}

	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

		}
	};

	public void start(){

		try {
			R2Logger.i("IabResubmitOrderHelper.Handler is created in the thread = "+ Thread.currentThread().getId());
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}

		if (handler == null) {
			R2Logger.e("Handler Must Be Created In The Main UI Thread");
			return;
		}

		// A connected client goes straight to querying. Otherwise a new client is built, and the
		// query follows only a successful setup.
		if (isConnected) {
			queryPurchases();
		} else {
			startIab();
		}
	}

	private void startIab() {
		GoogleIabLogger.i("start the iab connection");
		billingClient = BillingClient.newBuilder(mCtx)
				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases()
				.build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				int responseCode = billingResult.getResponseCode();
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					GoogleIabLogger.i("google iab set up successfully");
					isConnected = true;
					queryPurchases();
				} else {
					// A failed setup or a disconnect closes the client and clears isConnected, so
					// the next start() builds a new client.
					end();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				end();
			}
		});
	}

	private void queryPurchases() {
		GoogleIabLogger.i("query the purchase");
		// The purchase query call is synchronous, so it runs on a fresh thread rather than
		// blocking the caller.
		new Thread(queryToExecute).start();
	}

	private Runnable queryToExecute = new Runnable() {
		@Override
		public void run() {
			Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
			List<Purchase> list = result.getPurchasesList();
			if (list != null && list.size() > 0) {
				GoogleIabLogger.i("-------------------------- purchases ---------------------------");
				for(Purchase purchase : list) {
					GoogleIabLogger.i("item(json) => " + purchase.getOriginalJson());
					//check the state
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						// The match ignores case. When no pre-registration id is set, every
						// purchased item takes the missing-purchase path.
						if (!TextUtils.isEmpty(preRegSku) && preRegSku.equalsIgnoreCase(purchase.getSku())) {
							//pre-reg purchase
							dealWithPreRegPurchaseInMainThread(purchase);
						} else {//missing purchase
							foundMissingPurchase = true;
							dealWithMissingPurchase(purchase);
						}
					}
				}
				GoogleIabLogger.i("-------------------------------- end ------------------------------");
				// The upload is started once after the loop, so all rows inserted in this run are
				// already in the database.
				if (foundMissingPurchase) {
					sendPayResultsToServerInTheMainUiThread();
				}
			} else {
				// The client is closed only when no purchases are found. When purchases exist, it
				// stays connected and the next start() reuses it.
				GoogleIabLogger.e("can NOT NOT NOT find any purchases");
				end();
			}
		}
	};

	private void sendPayResultsToServerInTheMainUiThread() {
		GoogleIabLogger.i("sendPayResultsToServerInTheMainUiThread is called");
		if (handler == null) {
			return;
		}
		// GoogleIabOrdersHandler is started from the main thread through the handler, and it then
		// spawns its own worker thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				GoogleIabOrdersHandler.start(mCtx);
			}
		});
	}

	private void dealWithMissingPurchase(final Purchase missingPurchase) {

		GoogleIabLogger.e("find the missing purchase,now deal with it");

		if (payResultDbHelper == null) {
			payResultDbHelper = new PayResultDbHelper(mCtx);
		}

		String sku = missingPurchase.getSku();
		String developerPayload = missingPurchase.getDeveloperPayload();

		// The payload comes from the purchase itself first, then from shared preferences keyed by
		// the product id. If neither has one, userid and cno stay empty.
		if (TextUtils.isEmpty(developerPayload)) {//no developer payload
			developerPayload = SharedPreferenceUtil.getProductCnoUserIdMapping(mCtx,sku);
			boolean hasDevPayloadInLocalFiles = !(TextUtils.isEmpty(developerPayload));
			if (hasDevPayloadInLocalFiles) {
				GoogleIabLogger.e("find the developer payload in the local shared preferrence file");
			}
		} else {
			GoogleIabLogger.e("find the developer payload in the missing purchase");
		}

		boolean hasDevPayload = !(TextUtils.isEmpty(developerPayload));

		GooglePayLoad googlePayLoad;
		String userid = "";
		String cno = "";
		if (hasDevPayload) {

			GoogleIabLogger.e("developer_payload => " + developerPayload);

			googlePayLoad = new GooglePayLoad(developerPayload);
			userid = googlePayLoad.getUserid();
			cno = googlePayLoad.getCno();
		}

		// When the payload has no user id, the user id set through initData or setUserId is used
		// instead.
		if (TextUtils.isEmpty(userid)) {//no user id included in the developer payload
			userid = userId;
		}

		R2PayResult payResult = new R2PayResult(mCtx,
				sku,
				userid,
				MetadataHelper.getGameId(mCtx),
				cno,
				missingPurchase.getOrderId(),
				missingPurchase.getOriginalJson(),
				missingPurchase.getSignature(),
				R2IABUtil.getAdref(mCtx),
				"y");

		//save to db
		try {
			// The row is written before the consume is posted. A failed insert is only printed,
			// and the purchase is still consumed.
			payResultDbHelper.insertNewPayResult(payResult);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//consume the purchase
		if (handler == null) {
			return;
		}

		// The consume is posted to the main thread and its result is only logged. A failed consume
		// leaves the purchase owned, so the next run handles it again and inserts another pay
		// result.
		handler.post(new Runnable() {
			@Override
			public void run() {
				GoogleIabLogger.i("comsume => " + missingPurchase.getSku());
				consume(missingPurchase.getPurchaseToken());
			}
		});
	}

	private void consume(String purchaseToken) {
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();
		//Google Play 结果回调函数
		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					GoogleIabLogger.i("[missing] comsume async successfully");
				} else {
					GoogleIabLogger.e("[missing] failed to comsume async => [ errCode = " + billingResult.getResponseCode() + ", errMsg = " + billingResult.getDebugMessage()+" ]");
				}
			}
		};
		billingClient.consumeAsync(consumeParams, listener);
	}

	private void dealWithPreRegPurchaseInMainThread(final Purchase preRegRewardProductPurchase) {
		if (preRegRewardProductPurchase == null) {
			return;
		}
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				dealWithPreRegPurchase(preRegRewardProductPurchase);
			}
		});
	}

	private void dealWithPreRegPurchase(Purchase purchase) {

		GoogleIabLogger.i("send the pre-reg purchase to the sdk server");

		final String googleIabPurchaseToken = purchase.getPurchaseToken();
		String googleIabOriginalJson = purchase.getOriginalJson();

		JSONObject json;
		try {
			// Data cached under the purchase token is reused, so a retry sends what the first
			// attempt built even if the ids have changed since. The first attempt builds the data
			// from the current fields and saves it.
			json = getPurchaseData(mCtx,googleIabPurchaseToken);

			if (json == null) {
				json = new JSONObject();
				json.put("productId",preRegSku);
				json.put("userId",userId);
				json.put("roleId",roleId);
				json.put("serverId",serverId);
				json.put("extraData",preRegExtraData);
				json.put("orderJson",googleIabOriginalJson);
				//save the pre-reg purchase data to local
				putPurchaseData(mCtx,googleIabPurchaseToken,json);
			} else {
				GoogleIabLogger.e("using the local saved data");
			}

		} catch (Exception e) {
			// If reading or building the data throws, an empty object is used, and every posted
			// field becomes an empty string.
			e.printStackTrace();
			json = new JSONObject();
		}

		// The posted field names match the cached JSON keys. The purchase is consumed only on a
		// server success. Cancel or error leaves it owned, so a later start() retries it with the
		// cached data.
		RTApiRequest request = new RTApiRequest(mCtx,"enplatPay","gameBooking");
		request.addPostData("payChannel","android");
		request.addPostData(PRODUCT_ID, json.optString(PRODUCT_ID,""));
		request.addPostData(USER_ID, json.optString(USER_ID,""));
		request.addPostData(ROLE_ID, json.optString(ROLE_ID,""));
		request.addPostData(SERVER_ID, json.optString(SERVER_ID,""));
		request.addPostData(EXTRA_DATA, json.optString(EXTRA_DATA,""));
		request.addPostData(ORIGINAL_JSON_DATA, json.optString(ORIGINAL_JSON_DATA,""));
		request.executeAsyncWithCallback(new R2Callback<ResponseBaseData>() {
			@Override
			public void onSuccess(ResponseBaseData responseBaseData) {
				consumePreRegPurchase(googleIabPurchaseToken);
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(R2Error error) {

			}
		});
	}

	private void consumePreRegPurchase(String purchaseToken) {
		GoogleIabLogger.i("start to consume the pre-reg purchase...");
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();
		//Google Play 结果回调函数
		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					GoogleIabLogger.i("comsume pre-reg purchase async successfully");
				} else {
					GoogleIabLogger.e("comsume pre-reg purchase failed => [ code "+billingResult.getResponseCode()+", msg = "+billingResult.getDebugMessage()+" ]");
				}
			}
		};
		billingClient.consumeAsync(consumeParams, listener);
	}

	private static final String PRODUCT_ID = "productId";
	private static final String USER_ID = "userId";
	private static final String ROLE_ID = "roleId";
	private static final String SERVER_ID = "serverId";
	private static final String EXTRA_DATA = "extraData";
	private static final String ORIGINAL_JSON_DATA = "orderJson";

	// the pay channel parameter name
	private static final String PAY_CHANNEL = "payChannel";

	/**
	 * Returns null for an empty token, for no stored string, or for a stored string that does not
	 * parse as JSON.
	 */
	private JSONObject getPurchaseData(Context context, String googleIapToken) {

		if(TextUtils.isEmpty(googleIapToken)) {
			return null;
		}

		String key = googleIapToken;
		String jsonData = SharedPreferenceUtil.getString(context,key);
		JSONObject mJson = null;
		if(!TextUtils.isEmpty(jsonData)) {
			try {
				mJson = new JSONObject(jsonData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mJson;
	}

	private void putPurchaseData(Context context,String googleIapToken,JSONObject mJson){

		if (TextUtils.isEmpty(googleIapToken) || mJson == null) {
			return;
		}

		String key = googleIapToken;
		SharedPreferenceUtil.putString(context,key,mJson.toString());
	}

	/**
	 * Does nothing when no client exists. Otherwise it closes the connection and clears the client
	 * and isConnected, so the next start() reconnects.
	 */
	public void end(){
		try {
			if (billingClient != null) {
				billingClient.endConnection();
				isConnected = false;
				billingClient = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
