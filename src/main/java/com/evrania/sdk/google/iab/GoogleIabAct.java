/*
 * Runs one in-app purchase of a single product through the Play Billing client inside a
 * short-lived activity, then reports the outcome to a static callback and finishes. The static
 * start stores the callback and packs the product id and payload into the intent. onCreate reads
 * them and connects the client, the details query picks the matching product and launches the
 * purchase flow, and the purchase listener consumes the result. The consume listener then saves a
 * pay result locally and sends it to the server on a worker thread. An ITEM_ALREADY_OWNED error
 * instead queries owned purchases on a worker thread, consumes the matching one and queues it for
 * GoogleIabOrdersHandler. Billing listeners and worker threads share the volatile fields, and
 * every exit goes through the quitOn methods, which post the callback and finish() to the UI
 * thread.
 */
package com.evrania.sdk.google.iab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabError;
import com.evrania.sdk.google.iab.entity.GoogleIabResult;
import com.evrania.sdk.google.iab.entity.GooglePayLoad;
import com.evrania.sdk.google.iab.entity.R2AdjustData;
import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;
import com.evrania.sdk.google.iab.utils.R2IABUtil;
import com.evrania.sdk.widget.R2LoadingView;
import com.evrania.sdk.track.TrackEvent;
import com.evrania.sdk.track.sdkservice.R2SdkTrackApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// This is where Google Play Billing is implemented, including: service connect, sku details query, launching google iab
// UI, consuming, handling missing purchases and sending the pay result to the SDK server.
public class GoogleIabAct extends Activity {

    /**
     * Set only when the details query returns an entry whose id matches SKU; purchase() reads it
     * later from a Runnable posted to the UI thread.
     */
    private volatile SkuDetails SKU_DETAILS;
    /**
     * Starts as "" so the equalsIgnoreCase checks in the listeners cannot meet null before
     * onCreate assigns it.
     */
    private volatile String SKU = "";
    /**
     * JSON built from userId and cno by GooglePayLoad.toJSONStr; once the flow launches it is
     * saved under SKU, so handleTheMissingPurchase can recover userId and cno later.
     */
    private volatile String payload = "";
    private volatile String userId = "";
    private volatile String cno = "";
    private static final String INTERNAL_TRACK = "is_internal_track";

    // ==========================================================================================
    //                                    PAY PARAMETERS - KEY
    // ==========================================================================================
    private static final String PRODUCT_ID = "_product_id";
    private static final String PAYLOAD = "_payload"; // json string containing userId,cno,etc.
    private static final String PAY_DATA = "_pay_data"; // Bundle
    /**
     * These two keys are put directly on the intent, not inside the PAY_DATA bundle.
     */
    private static final String USER_ID = "user_id";
    private static final String CNO = "cno";
    // ==========================================================================================

    private BillingClient mBillingClient;
    /**
     * Set by handlePurchaseSuccessfully; notifySdkServer and dealWithSuccessfulPurchase read it
     * and are reached only through the consume callback that follows that assignment.
     */
    private volatile Purchase mCurrentPurchase;
    /**
     * Order id of the purchase being consumed, either the current or the missing one; used only
     * for tracking calls.
     */
    private String mGpOrderId ="";

    /**
     * Created in onCreate only after the SKU check passes, so code that may run after an early
     * quit checks it for null.
     */
    private PayResultDbHelper payResultDbHelper = null;

    /**
     * Static so start() can hand it to the activity instance the system creates later; each
     * start() call replaces it, so only the latest caller is notified.
     */
    private static GoogleIabCallback<GoogleIabResult> iabCallback;

    /**
     * Created in onCreate and filled by dealWithSuccessfulPurchase just before quitOnSuccess hands
     * it to the caller.
     */
    private volatile GoogleIabResult googleIabResult = null;

    /**
     * Built in notifySdkServer and read by its sender thread both to send the result and to delete
     * the saved row.
     */
    private volatile R2PayResult r2PayResult = null;

    // sku details response listener called by the google iab itself
    private SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            int errCode = billingResult.getResponseCode();
            // Only an OK code with a non-empty list counts as success; an OK code with a null or
            // empty list goes to the else branch.
            if (errCode == BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                GoogleIabLogger.i("--- query the sku details successfully ---");
                SkuDetails skuDetails = null;
                for(SkuDetails skuDetailsTmp : skuDetailsList){
                    // The match ignores case, so a SKU of "Gold_100" matches a returned id of
                    // "gold_100"; the first match wins.
                    if (SKU.equalsIgnoreCase(skuDetailsTmp.getSku())){
                        skuDetails =skuDetailsTmp;
                        break;
                    }
                }
                if(null != skuDetails){
                    GoogleIabLogger.i(skuDetails.toString());
                    SKU_DETAILS = skuDetails;
                    // launchBillingFlow needs this activity in the foreground, so the launch is
                    // posted to the UI thread.
                    purchaseInTheMainUiThread();
                    R2SdkTrackApi.getInstance().trackCheckProduct(getApplicationContext(), SKU, "success");
                }
            } else {
                GoogleIabLogger.e("failed to query the sku details, [ errCode = " + errCode + ", errMsg = " + billingResult.getDebugMessage() + " ]");
                // Error quits carry the library's response code, so an OK code with an empty list
                // is reported as an error with code OK.
                quitOnError(new GoogleIabError(errCode,"QUERY SKU DETAILS FAILED [" + billingResult.getDebugMessage() +"]"));
                R2SdkTrackApi.getInstance().trackCheckProduct(getApplicationContext(), SKU, billingResult.getDebugMessage());
            }
        }
    };
    // purchases updated listener called by the google iab itself
    private PurchasesUpdatedListener purchasesUpdatedListener=new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
            int errCode = billingResult.getResponseCode();
            // Only the first purchase whose id matches SKU is handled; other purchases in the list
            // are left alone.
            if(errCode == BillingResponseCode.OK && purchaseList != null && purchaseList.size() > 0) {
                // our purchase is OK
                Purchase ourPurchase = null;
                for(Purchase p : purchaseList){
                    if(SKU.equalsIgnoreCase(p.getSku())){
                        ourPurchase = p;
                        break;
                    }
                }
                if(null != ourPurchase){
                    GoogleIabLogger.i("purchasesUpdatedListener => callback SUCCESS");
                    // Consuming is asynchronous, so this success tracking is sent before the
                    // consume result is known.
                    handlePurchaseSuccessfully(ourPurchase);
                    R2SdkTrackApi.getInstance().trackThirdPayFinish(getApplicationContext(),SKU, cno, ourPurchase.getOrderId(),"success");
                }

            }else if(errCode == BillingResponseCode.USER_CANCELED){
                GoogleIabLogger.e("purchasesUpdatedListener => callback CANCELED");
                quitOnCancel();
            }else {
                // ERROR
                errCode = billingResult.getResponseCode();
                String errMsg = billingResult.getDebugMessage();
                GoogleIabLogger.e("purchasesUpdatedListener => callback ERROR [ errCode = " + errCode + ", errMsg = " + errMsg +" ]");
                // The in-app item is already owned, meaning an earlier purchase was never
                // consumed, so owned purchases are queried and the matching one is consumed rather
                // than the run failing.
                if(errCode == BillingResponseCode.ITEM_ALREADY_OWNED){
                    queryPurchases();
                }else{
                    quitOnError(new GoogleIabError(errCode,errMsg));
                }
                // Tracking runs for both error branches, including the already-owned recovery.
                R2SdkTrackApi.getInstance().trackThirdPayFinish(getApplicationContext(),SKU, cno,"",
                        new GoogleIabError(errCode,errMsg).toString());
            }
        }
    };
    // consume response listener called by the google iab itself
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {

        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            int errCode = billingResult.getResponseCode();
            // Only after a successful consume is the result saved and sent to the server; if
            // consume fails the purchase stays owned, and a later attempt for the same item takes
            // the already-owned path.
            if(errCode == BillingResponseCode.OK){
                // consume successfully
                GoogleIabLogger.i("--- comsume async successfully ---");
                notifySdkServer();
                R2SdkTrackApi.getInstance().trackConsumeProduct(getApplicationContext(),SKU,cno,mGpOrderId,"success");

            }else{
                String errMsg = billingResult.getDebugMessage();
                GoogleIabLogger.e("failed to comsume async => [ errCode = " + errCode + ", errMsg = " + errMsg +" ]");
                // show error msg
                quitOnError(new GoogleIabError(errCode,errMsg));
                R2SdkTrackApi.getInstance().trackConsumeProduct(getApplicationContext(),SKU,cno,
                        mGpOrderId,new GoogleIabError(errCode,errMsg).toString());
            }
        }
    };
    /**
     * Reset to null in queryPurchases before each worker run, so a match from an earlier query
     * never carries over.
     */
    private volatile Purchase missingPurchase = null;
    /**
     * Runs on a worker thread started by queryPurchases because queryPurchases on the client is a
     * blocking call.
     */
    private Runnable queryToExecute = new Runnable() {

        @Override
        public void run() {
            // 2.1 query purchases (execute this in the working thread)
            Purchase.PurchasesResult mPurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            // A null result or an empty list leaves missingPurchase null and ends in quitOnCancel.
            if(null != mPurchasesResult) {
                List<Purchase> purchaseList = mPurchasesResult.getPurchasesList();
                if(null != purchaseList && purchaseList.size() > 0) {
                    GoogleIabLogger.e("================= purchases =================");
                    for(Purchase p : purchaseList) {
                        GoogleIabLogger.i("purchase => " + p.toString());
                        // Takes the first owned purchase whose id matches SKU, ignoring case.
                        if(SKU.equalsIgnoreCase(p.getSku())){
                            missingPurchase = p;
                            break;
                        }
                    }
                    GoogleIabLogger.e("==================== end ====================");
                }else {
                    GoogleIabLogger.e("**** Purchases List Is Empty ****");
                }
            }
            // 2.2 if we find the missing purchase by the current SKU, then consume the purchase in the main ui
            // thread. otherwise quit the current process and return back to the caller activity.
            if(null != missingPurchase){
                // Consume calls and the listener callback are sent from the UI thread, so the work
                // moves there.
                GoogleIabLogger.e("--- Opps,find the missing purchase ---");
                consumeMissingPurchaseInTheMainUiThread();
            }else {
                // Finding no owned purchase for SKU ends as a cancel, not an error.
                quitOnCancel();
            }
        }
    };
    private ConsumeResponseListener consumeMissingPurchaseResponseListener = new ConsumeResponseListener() {

        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // Both outcomes end with quitOnCancel, so the caller never gets onSuccess for a
            // recovered purchase; a consumed one is saved and passed to GoogleIabOrdersHandler
            // instead.
            int errCode = billingResult.getResponseCode();
            if(errCode == BillingResponseCode.OK){
                GoogleIabLogger.i("--- [missing] comsume async successfully ---");
                // Runs synchronously before quitOnCancel posts finish(), so the recovered result
                // is in the database before the activity closes.
                handleTheMissingPurchase();
                quitOnCancel();
                R2SdkTrackApi.getInstance().trackConsumeProduct(getApplicationContext(),SKU,cno,
                        mGpOrderId,"Consume Missing Purchase Success");
            }else{
                String errMsg = billingResult.getDebugMessage();
                GoogleIabLogger.e("[missing] failed to comsume async => [ errCode = " + errCode + ", errMsg = " + errMsg +" ]");
                quitOnCancel();
                R2SdkTrackApi.getInstance().trackConsumeProduct(getApplicationContext(),SKU,cno,
                        mGpOrderId,"Consume Missing Purchase fail:[ errCode = " + errCode + ", errMsg = " + errMsg +" ]");
            }
        }
    };

    /**
     * Entry point: stores the callback statically and sends the product id and payload in a
     * PAY_DATA bundle, with userId and cno as separate extras.
     */
    public static void start(Context context, String userId, String skuId, String cno, GoogleIabCallback<GoogleIabResult> callback) {
        iabCallback = callback;
        String actualPayload = GooglePayLoad.toJSONStr(userId,cno);
        Bundle payData = new Bundle();
        payData.putString(PRODUCT_ID, skuId);
        payData.putString(PAYLOAD, actualPayload);
        Intent intent = new Intent(context, GoogleIabAct.class);
        intent.putExtra(PAY_DATA, payData);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(CNO, cno);
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Saves the tracking token and amount for the product in a local database before the normal
     * flow, and only when the token is non-empty and the amount is positive; an amount of 0.0
     * skips the save. Any exception is swallowed so the purchase still starts.
     */
    public static void start(Context context, String userId, String skuId, String cno,String track_token,double track_amount, GoogleIabCallback<GoogleIabResult> callback){
        try {
            if(!TextUtils.isEmpty(track_token) && track_amount > 0){
                R2AdjustData adjustData = new R2AdjustData();
                adjustData.setProductId(skuId);
                adjustData.setTrackToken(track_token);
                adjustData.setTrackAmount(track_amount);

                if(null != context && !adjustData.isEmpty()){
                    AdjustDataDbHelper helper = new AdjustDataDbHelper(context);
                    helper.insertNewAdjustData(adjustData);
                }
            }
        }catch(Exception e){
            GoogleIabLogger.i("exception when saving the adjust data");
        }

        //do normal pay
        start(context, userId, skuId, cno, callback);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent the activity just finishes, and no callback is sent.
        if(null == intent){
            finish();
            return;
        }
        // A missing bundle leaves SKU at "", so the check below quits with error -2.
        Bundle payData = intent.getBundleExtra(PAY_DATA);
        if(null != payData) {
            // getString returns null when the key is absent; TextUtils.isEmpty treats null as
            // empty, so that case also quits.
            SKU = payData.getString(PRODUCT_ID);
            payload = payData.getString(PAYLOAD);
            GoogleIabLogger.i("this.payload = " + payload);
        }
        if(TextUtils.isEmpty(SKU)) {
            quitOnError(new GoogleIabError(-2, "NO IAB PAY DATA"));
            return;
        }

        userId = intent.getStringExtra(USER_ID);
        cno = intent.getStringExtra(CNO);

        // The helper and result object are created only after validation, so the early quits leave
        // them null.
        payResultDbHelper = new PayResultDbHelper(getApplicationContext());
        googleIabResult = new GoogleIabResult();

        startIab();
    }


    // step1: set up google iab with the specific service connect listener
    @SuppressWarnings("deprecation")
	private void startIab() {
        GoogleIabLogger.i("--- google iab starts to set up ---");

        // Flags are reset and a non-cancelable loading view covers the screen while the connection
        // and queries run.
        isCancelled = false;
        showSystemDefaultProgressDialog();

        // The purchase listener is fixed at build time, so every purchase result for this client
        // goes to purchasesUpdatedListener; the library requires enablePendingPurchases before
        // build.
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // Connection is asynchronous; the details query starts only from the OK branch of this
        // callback.
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int errCode = billingResult.getResponseCode();
                if(errCode == BillingResponseCode.OK) {
                    GoogleIabLogger.i("google iab set up successfully");
                    // step2: query sku details
                    querySkuDetails();
                }else {
                    GoogleIabLogger.e("google iab failed to set up,[ errCode = " + errCode + ", errMsg = " + billingResult.getDebugMessage()+ " ]");
                    quitOnError(new GoogleIabError(errCode,"IAB SETUP FAILED [" + billingResult.getDebugMessage() +"]"));
                }
            }

            // A disconnect at any time, even after setup, ends the activity with error -1.
            @Override
            public void onBillingServiceDisconnected() {
                GoogleIabLogger.e("google iab failed to set up => onBillingServiceDisconnected");
                quitOnError(new GoogleIabError(-1,"google iab failed to set up => onBillingServiceDisconnected"));
            }
        });
    }

    // step2: query sku details
    private void querySkuDetails() {
        GoogleIabLogger.i("--- google iab starts to query the sku details ---");
        // Queries only the one requested id as an in-app (not subscription) product; the answer
        // arrives in skuDetailsResponseListener.
        List<String> skuIds = new ArrayList<String>();
        skuIds.add(SKU);
        SkuDetailsParams.Builder mSkuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        mSkuDetailsParamsBuilder.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(mSkuDetailsParamsBuilder.build(), skuDetailsResponseListener);
    }

    private void purchaseInTheMainUiThread(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchase();
            }
        });
    }
    // step3: launch purchase
    private void purchase() {
        GoogleIabLogger.i("--- google iab starts to purchase ---");
        // SKU_DETAILS is non-null here because this is reached only through the listener branch
        // that assigns it.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(SKU_DETAILS).build();
        // The return value only says whether the flow started; the purchase outcome comes later in
        // purchasesUpdatedListener.
        BillingResult result = mBillingClient.launchBillingFlow(this, flowParams);
        int errCode = result.getResponseCode();
        if(BillingResponseCode.OK == errCode) {
            GoogleIabLogger.i("--- launch Billing Flow successfully ---");
            // record the sku --> cno and userid mapping
            SharedPreferenceUtil.putProductCnoUserIdMapping(getBaseContext(),SKU,payload);
        }else {
            GoogleIabLogger.e("failed to the launch Billing Flow, errCode = " + errCode);
        }
    }

    /**
     * Records the purchase and its order id, then consumes it only when its state is PURCHASED; a
     * purchase in any other state, such as pending, is not consumed here.
     */
    private void handlePurchaseSuccessfully(Purchase purchase){
        mCurrentPurchase = purchase;
        mGpOrderId = mCurrentPurchase.getOrderId();
        GoogleIabLogger.i("purchase data(json) => " + mCurrentPurchase.toString());
        int purchaseState = mCurrentPurchase.getPurchaseState();
        if(Purchase.PurchaseState.PURCHASED == purchaseState) {
            // consume the current purchase
            consumePurchaseAsync(purchase.getPurchaseToken());
        }
    }

    private void dealWithSuccessfulPurchase(){
        GoogleIabLogger.i("--- build the iab result for the callback ---");
        // A response of 0 and the message "success" mark the result as successful for the caller.
        googleIabResult.mResponse = 0;
        googleIabResult.mMessage = "success";
        googleIabResult.mItemType = BillingClient.SkuType.INAPP;
        googleIabResult.mOrderId = mCurrentPurchase.getOrderId();
        googleIabResult.mPackageName = mCurrentPurchase.getPackageName();
        googleIabResult.mSku = mCurrentPurchase.getSku();
        googleIabResult.mPurchaseTime = mCurrentPurchase.getPurchaseTime();
        googleIabResult.mDeveloperPayload = mCurrentPurchase.getDeveloperPayload();
        googleIabResult.mToken = mCurrentPurchase.getPurchaseToken();
        googleIabResult.mOriginalJson = mCurrentPurchase.getOriginalJson();
        googleIabResult.mSignature = mCurrentPurchase.getSignature();
        try {
            // optInt yields 0 when the key is absent; if parsing throws, mPurchaseState keeps its
            // earlier value.
            JSONObject jsonObject = new JSONObject(googleIabResult.mOriginalJson);
            googleIabResult.mPurchaseState = jsonObject.optInt("purchaseState");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // step4: comsume async
    private void consumePurchaseAsync(String purchaseToken) {
        GoogleIabLogger.i("--- google iab starts to comsume async the purchase ---");

        // Consuming makes the in-app item purchasable again; the result goes to
        // consumeResponseListener.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    // step5: notify the sdk server
    private void notifySdkServer() {

        GoogleIabLogger.i("---- notifySdkServer called ----");
        GoogleIabLogger.i("--- saving the pay result in the local database ---");

        // The last argument is "n" here and "y" for purchases recovered in
        // handleTheMissingPurchase.
        r2PayResult = new R2PayResult(
                getApplicationContext(),
                SKU,
                userId,
                MetadataHelper.getGameId(getApplicationContext()),
                cno,
                mCurrentPurchase.getOrderId(),
                mCurrentPurchase.getOriginalJson(),
                mCurrentPurchase.getSignature(),
                R2IABUtil.getAdref(getApplicationContext()),
                "n");
        // Saved before sending, so if every send attempt throws the row remains for
        // GoogleIabOrdersHandler to retry.
        if(null != payResultDbHelper) {
            try {
                payResultDbHelper.insertNewPayResult(r2PayResult);
                GoogleIabLogger.i("r2 pay result is locally saved");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The server call runs on its own thread, and the quit methods it ends with post back to
        // the UI thread.
        new Thread(){

            @Override
            public void run() {
                // Integer.MIN_VALUE stays only if every attempt threw; one attempt that returns a
                // code replaces it, and a later throwing attempt keeps that earlier code.
                int respCode = Integer.MIN_VALUE;
                // try three times at most
                int limit = 3;
                while(limit > 0) {
                    try {
                        respCode=PayResultSender.notifySdkServerFirstTime_(r2PayResult,getApplicationContext());
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(respCode == 200 || respCode == 201){
                        break;
                    }
                    limit--;
                }
                // means pay result is successfully sent, don't store it in a local db,now delete the already saved local pay result
                if(respCode != Integer.MIN_VALUE){
                    GoogleIabLogger.e("pay result is successfully sent to the server this time,now delete it from the db");
                    if(null != payResultDbHelper) {
                        try {
                            payResultDbHelper.deletePayResult(r2PayResult);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // quit
                    if(respCode == 200 || respCode == 201){
                        // pay callback:success
                        dealWithSuccessfulPurchase();
                        quitOnSuccess(googleIabResult);
                    }else{
                        quitOnError(new GoogleIabError(-11,
                                "Although pay result is successfully sent to the server this time, "
                                        + "response code is not 0 or 1"));
                    }
                }else {
                    GoogleIabLogger.e("failed to send pay result to the server this time,now start the sending thread to handle it");
                    // start the handling thread to handle the orders
                    GoogleIabOrdersHandler.start(getBaseContext());
                    // quit
                    quitOnError(new GoogleIabError(-12,"failed to send pay result to the server this time"));
                }
            }

        }.start();
    }

    private void queryPurchases() {
        GoogleIabLogger.i("--- google iab starts to query the purchases ---");
        // Cleared before the worker starts so queryToExecute decides only from this query.
        missingPurchase = null;
        new Thread(queryToExecute).start();
    }

    private void consumeMissingPurchaseInTheMainUiThread() {
        GoogleIabLogger.i("--- consumeMissingPurchaseInTheMainUiThread is called ---");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // missingPurchase is non-null here because this runs only from the branch that
                // checked it, and it is reset only in queryPurchases.
                String purchaseToken = missingPurchase.getPurchaseToken();
                mGpOrderId = missingPurchase.getOrderId();
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(consumeParams, consumeMissingPurchaseResponseListener);
            }
        });
    }

    /**
     * Finds who the recovered purchase belongs to by trying the purchase's developer payload
     * first, then the mapping saved under its product id, then this activity's own userId and cno.
     * Both values must come from the payload; if either is empty, both are replaced.
     */
    private void handleTheMissingPurchase() {

        String p_skuId = missingPurchase.getSku();
        // 1) try to find the userId and cno from developerPayload
        String developerPayload = missingPurchase.getDeveloperPayload();
        if(TextUtils.isEmpty(developerPayload)){
            GoogleIabLogger.e("missingPurchase.getDeveloperPayload() is empty");
            // 2) try to find the userId and cno from SharedPreference
            developerPayload = SharedPreferenceUtil.getProductCnoUserIdMapping(getBaseContext(), p_skuId);
            if(TextUtils.isEmpty(developerPayload)) {
                GoogleIabLogger.e("getProductCnoUserIdMapping() is empty");
            }
        }

        // setup two paras, so can update tracking userid and cno
        String _userId="";
        String _cno="";

        if(!TextUtils.isEmpty(developerPayload)) {
            GoogleIabLogger.e("using the developer_payload => "+developerPayload);
            GooglePayLoad objPayLoad=new GooglePayLoad(developerPayload);
            // Example: a payload giving userId "u1" but an empty cno fails the check below, so
            // both fields fall back to this.userId and this.cno.
            _userId=objPayLoad.getUserid();
            _cno=objPayLoad.getCno();
        }

        if(TextUtils.isEmpty(_userId) || TextUtils.isEmpty(_cno)) {
            //not found
            GoogleIabLogger.e("FAILED to find the userid and cno from the google payload or the local preference file");
            _userId=this.userId;
            _cno=this.cno;
        } else {
            GoogleIabLogger.i("find the userid and cno from the google payload or the local preference file");
            GoogleIabLogger.i("_userId = "+_userId);
            GoogleIabLogger.i("_cno = "+_cno);
        }
        // 3) save the pay result with the userId and cno
        R2PayResult missingR2PayResult = new R2PayResult(
                getApplicationContext(),
                p_skuId,
                _userId,
                MetadataHelper.getGameId(getApplicationContext()),
                _cno,
                missingPurchase.getOrderId(),
                missingPurchase.getOriginalJson(),
                missingPurchase.getSignature(),
                R2IABUtil.getAdref(getApplicationContext()),
                "y");
        if(null != payResultDbHelper) {
            try {
                payResultDbHelper.insertNewPayResult(missingR2PayResult);
                GoogleIabLogger.i("missingR2PayResultis locally saved");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 4) start the handling thread
        GoogleIabOrdersHandler.start(getBaseContext());
    }

    private void logFirstChargeEvent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TrackEvent();
            }
        });
    }

    /**
     * order_id carries cno, not the Google order id; signature, original JSON and key are added
     * only when a public key is configured.
     */
    private void logPayEvent(GoogleIabResult rst) {
        TrackEvent trackEvent = new TrackEvent();
        trackEvent.setParam("product_id", SKU);
        trackEvent.setParam("order_id", cno);
        // if the sdk user configures the public key, then the google pay signature and original json
        // are added for the data validation
        if(!TextUtils.isEmpty(MetadataHelper.getGooglePublicKey(getBaseContext()))) {
            trackEvent.setParam("google_signature", rst.getSignature());
            trackEvent.setParam("google_original_json", rst.getOriginalJson());
            trackEvent.setParam("google_public_key", MetadataHelper.getGooglePublicKey(getBaseContext()));
        }
    }

    // final step, callbacks for the caller, and destroy the purchase activity
    private void quitOnSuccess(final GoogleIabResult rst) {
        GoogleIabLogger.i("quitOnSuccess() called");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
				// callback
                if(null != iabCallback) {
                    iabCallback.onSuccess(rst);
                }
                finish();
            }
        });
    }

    private void quitOnCancel() {
        GoogleIabLogger.e("quitOnCancel() called");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
				// callback
                if(null != iabCallback) {
                    iabCallback.onCancel();
                }
                finish();
            }
        });
    }

    private void quitOnError(final GoogleIabError error) {
        // The error is logged right away on the calling thread, before the callback is posted.
        GoogleIabLogger.e("quitOnError => [ errCode:" + error.getCode() + ", errMsg = " + error.getDescription() + " ]");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
				// callback
                if(null != iabCallback) {
                    iabCallback.onError(error);
                }
                finish();
            }
        });
    }

    private R2LoadingView dialog = null;
    /**
     * Tells a cancel made by this code apart from one by the user, so only the latter triggers
     * quitOnCancel through the cancel listener.
     */
    private volatile boolean cancelledByProgram = false;
    private volatile boolean isCancelled = false;
    /**
     * An earlier loading view is cancelled with cancelledByProgram true, so its listener does not
     * call quitOnCancel; the flags are reset only after the old view is gone.
     */
    private void showSystemDefaultProgressDialog() {
        if(null != dialog) {
            cancelledByProgram = true;
            dialog.cancel();
            dialog = null;
        }
        dialog = new R2LoadingView(this);
        // With both settings false, the back key and outside touches do not cancel the view, so
        // the listener fires only on cancel() calls.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        isCancelled = false;
        cancelledByProgram = false;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancelled = true;
                if(!cancelledByProgram) {
                    GoogleIabLogger.e("--- user cancelled the purchase process,OnCancelListener() called ---");
                    quitOnCancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * With cancelledByProgram false, the listener treats this cancel like a user cancel and calls
     * quitOnCancel.
     */
    private void cancelSystemDefaultProgressDialog() {
        try {
            if(null != dialog) {
                cancelledByProgram = false;
                dialog.cancel();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lifecycle overrides from here to onStop only log and defer to the superclass.
     */
    @Override
    protected void onStart() {
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onStart() called");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onRestart() called");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onResume() called");
        super.onResume();
    }

    @Override
    public void onPause() {
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onPause() called");
        super.onPause();
    }

    @Override
    public void onStop() {
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onStop() called");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        GoogleIabLogger.i(this.getClass().getSimpleName() + "-onDestroy() called");
        // endConnection releases the billing service; the view is cancelled with
        // cancelledByProgram true so its listener sends no second callback, and any exception is
        // swallowed so super.onDestroy still runs.
        try {
            if(null != mBillingClient) {
                mBillingClient.endConnection();
            }
            if(null != dialog) {
                cancelledByProgram = true;
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
