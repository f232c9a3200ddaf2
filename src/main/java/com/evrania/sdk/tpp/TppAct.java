/*
 * Runs one purchase flow in a full-screen activity: start() keeps the caller's callback in a
 * static field and passes the purchase details as intent extras, onCreate reads them and builds a
 * WebView, and the first onResume asks the SDK server to place the order. When the server returns
 * a payment URL the WebView loads it, and the page reports its outcome by navigating to a
 * custom-scheme URL whose query is parsed into a code, message and data. Most outcomes, including
 * the back and cancel controls, go through callback(), which notifies the static callback on the
 * UI thread and then tears down the WebView and finishes. Cancelling the loading dialog reports
 * directly and sets a flag that silences every later result.
 */
package com.evrania.sdk.tpp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrania.sdk.RTApiRequest;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.track.sdkservice.R2SdkTrackApi;
import com.evrania.sdk.widget.R2LoadingView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Acts as its own click listener for the header's back and cancel views and as the JavaScript
 * object exposed to the payment page.
 */
public class TppAct extends Activity implements View.OnClickListener {
    /**
     * Intent extra keys shared by start() and onCreate, so both sides must use the same constant
     * for a value to arrive.
     */
    private static final String EXTRA_DATA = "extraData";
    private static final String GAME_CNO = "gameCno";
    /**
     * handleJsDataUrl removes this exact text from the URL, so whatever follows it, such as
     * code=0&msg=ok, is treated as the query string.
     */
    private static final String JS_CALLBACK_URL_PATTERN = "rtandroidsdk://jstosdk/?";
    private static final String PAY_CHANNEL = "payChannel";
    private static final String PAY_REGION = "payRegion";
    private static final String PAY_TYPE = "payType";
    private static final String PRODUCT_ID = "productId";
    private static final String PRODUCT_NAME = "productName";
    private static final String ROLE_ID = "roleId";
    /**
     * Result codes understood by callback(): 0 goes to onSuccess, 1 to onCancel, and any other
     * value becomes an R2Error carrying the code as text.
     */
    private static final int RST_CODE_CANCELLED = 1;
    private static final int RST_CODE_EXCEPTION_CODE = 505;
    private static final int RST_CODE_FAILED = 2;
    private static final int RST_CODE_FAILED_TO_PLACE_ORDER = 404;
    private static final int RST_CODE_SUCCESS = 0;
    private static final String SERVER_ID = "serverId";
    private static final String USER_ID = "user_id";
    /**
     * Static because the callback can't travel inside the Intent; every instance shares it and
     * each start() call replaces it.
     */
    public static R2Callback<String> payCallback;
    RelativeLayout backView;
    RelativeLayout cancelView;
    /**
     * Order number from the server, kept so the payment finish can be reported to tracking with
     * it.
     */
    private volatile String cno;
    RelativeLayout contentRootLayout;
    private volatile String extraData;
    private volatile String gameCno;
    /**
     * Makes placeOrder run on the first onResume only, so returning to the activity from the
     * background doesn't place a second order.
     */
    private volatile boolean isLoadingCalled = false;
    private volatile String payChannel;
    private volatile String payRegion;
    private volatile String payType;
    private WebView payWebView;
    private volatile String productDisplayName;
    private volatile String productId;
    ProgressBar progressBar;
    private volatile String roleId;
    private volatile String serverId;
    TextView titleTv;
    private volatile ValueCallback<Uri> uploadMessage;
    private volatile ValueCallback<Uri[]> uploadMessageAboveL;
    private volatile String userId;
    LinearLayout webViewContainer;
    /**
     * Payment page URL from the server response, loaded by loading().
     */
    private volatile String PAY_URL;
    /**
     * Receives the order request's result; each branch first dismisses the loading dialog and then
     * stops if the user already cancelled that dialog, because the cancel path has already
     * notified payCallback and finished the activity.
     */
    private R2Callback<ResponseBaseData> placeOrderCallback = new R2Callback<ResponseBaseData>() {

        @Override
        public void onSuccess(ResponseBaseData responseBaseData) {
            TppAct.this.dismissLoadingView();
            if (TppAct.this.isPlaceOrderProcessCancelled) {
                R2Logger.e("--- already cancelled ---");
                return;
            }
            // A successful request still needs a non-empty url value; an empty or missing url is
            // reported as error 505 with an empty order number in tracking.
            String payUrl = responseBaseData.getRespValueByKey("url");
            String orderCno = responseBaseData.getRespValueByKey("cno");
            if (!TextUtils.isEmpty(payUrl)) {
                TppAct.this.onPlaceOrderSucceeded(orderCno, payUrl);
                R2SdkTrackApi.getInstance().trackAfterOrder(TppAct.this.getApplicationContext(), TppAct.this.productId, orderCno, "success");
                return;
            }
            TppAct.this.callback(505, "invalid data from the sdk server", "");
            R2SdkTrackApi.getInstance().trackAfterOrder(TppAct.this.getApplicationContext(), TppAct.this.productId, "", "invalid data from the sdk server");
        }

        @Override
        public void onCancel() {
            TppAct.this.dismissLoadingView();
            if (TppAct.this.isPlaceOrderProcessCancelled) {
                R2Logger.e("--- already cancelled ---");
            } else {
                TppAct.this.callback(1, "cancelled", "");
            }
        }

        @Override
        public void onError(R2Error r2Error) {
            TppAct.this.dismissLoadingView();
            if (TppAct.this.isPlaceOrderProcessCancelled) {
                R2Logger.e("--- already cancelled ---");
                return;
            }
            // A server error code of -404 is turned into a user cancel (code 1); any other error
            // is reported as 404 with the server's description.
            if ("-404".equalsIgnoreCase(r2Error.getCode())) {
                TppAct.this.callback(1, "cancelled", "");
            } else {
                TppAct.this.callback(404, r2Error.getDesc(), "");
            }
            R2SdkTrackApi.getInstance().trackAfterOrder(TppAct.this.getApplicationContext(), TppAct.this.productId, "", r2Error.toString());
        }
    };
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            R2Logger.d("try to load => " + url);
            // the payment page reports its result through this custom scheme
            if (url.startsWith(TppAct.JS_CALLBACK_URL_PATTERN)) {
                TppAct.this.handleJsDataUrl(url);
                return true;
            } else if (url.startsWith("intent://")) {
                R2Logger.e("ignore url starting with intent...");
                return true;
            } else {
                // Returning false lets the WebView load every other URL itself.
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            R2Logger.d("onPageStarted => " + url);
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            R2Logger.d("onPageFinished => " + url);
            super.onPageFinished(webView, url);
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // At 100 the bar is reset to 0, so a fully loaded page leaves an empty bar instead of
            // a full one.
            if (progress == 100) {
                TppAct.this.progressBar.setProgress(0);
            } else {
                TppAct.this.progressBar.setProgress(progress);
            }
            super.onProgressChanged(webView, progress);
        }

        // The alert, confirm and prompt handlers only pass through to the default behaviour.
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsAlert(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsConfirm(webView, url, message, jsResult);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }

        // Has no @Override because it is not part of the public WebChromeClient API; it only keeps
        // the single-Uri chooser callback in uploadMessage.
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            R2Logger.d("webChromeClient.openFileChooser(...) called");
            TppAct.this.uploadMessage = valueCallback;
        }

        // Returning true claims the chooser request, so the WebView waits for the stored
        // uploadMessageAboveL to be invoked rather than showing its own.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            R2Logger.d("webChromeClient.onShowFileChooser(...) called");
            TppAct.this.uploadMessageAboveL = valueCallback;
            return true;
        }
    };
    private R2LoadingView loadingDialogView = null;
    /**
     * Set only by the loading dialog's cancel listener; once true, callback() and every branch of
     * placeOrderCallback do nothing.
     */
    private volatile boolean isPlaceOrderProcessCancelled = false;

    /**
     * Only non-empty values become extras, so an empty string arrives in onCreate as null;
     * NEW_TASK lets a non-Activity context, such as an application context, start this activity.
     */
    public static void start(Context context, String userId, String productId, String productName, String roleId, String serverId, String extraData, String gameCno, String payRegion, String payChannel, String payType, R2Callback<String> callback) {
        payCallback = callback;
        Intent intent = new Intent(context, TppAct.class);
        if (!TextUtils.isEmpty(userId)) {
            intent.putExtra(USER_ID, userId);
        }
        if (!TextUtils.isEmpty(productId)) {
            intent.putExtra(PRODUCT_ID, productId);
        }
        if (!TextUtils.isEmpty(productName)) {
            intent.putExtra(PRODUCT_NAME, productName);
        }
        if (!TextUtils.isEmpty(roleId)) {
            intent.putExtra(ROLE_ID, roleId);
        }
        if (!TextUtils.isEmpty(serverId)) {
            intent.putExtra(SERVER_ID, serverId);
        }
        if (!TextUtils.isEmpty(extraData)) {
            intent.putExtra(EXTRA_DATA, extraData);
        }
        if (!TextUtils.isEmpty(gameCno)) {
            intent.putExtra(GAME_CNO, gameCno);
        }
        if (!TextUtils.isEmpty(payRegion)) {
            intent.putExtra(PAY_REGION, payRegion);
        }
        if (!TextUtils.isEmpty(payChannel)) {
            intent.putExtra(PAY_CHANNEL, payChannel);
        }
        if (!TextUtils.isEmpty(payType)) {
            intent.putExtra(PAY_TYPE, payType);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // With no intent there is nothing to order, so the activity closes without notifying
        // payCallback.
        if (intent == null) {
            finish();
            return;
        }
        this.productId = intent.getStringExtra(PRODUCT_ID);
        this.productDisplayName = intent.getStringExtra(PRODUCT_NAME);
        this.roleId = intent.getStringExtra(ROLE_ID);
        this.serverId = intent.getStringExtra(SERVER_ID);
        this.extraData = intent.getStringExtra(EXTRA_DATA);
        this.gameCno = intent.getStringExtra(GAME_CNO);
        this.payRegion = intent.getStringExtra(PAY_REGION);
        this.payChannel = intent.getStringExtra(PAY_CHANNEL);
        this.payType = intent.getStringExtra(PAY_TYPE);
        this.userId = intent.getStringExtra(USER_ID);
        // productId is the only required extra; without it the activity finishes silently and
        // payCallback never hears a result.
        if (TextUtils.isEmpty(this.productId)) {
            finish();
            return;
        }
        // Layout and view ids are looked up by resource name at run time through ResourceIdUtil
        // instead of compile-time R constants.
        setContentView(ResourceIdUtil.getLayoutId(getBaseContext(), "rt_tpp_act"));
        this.contentRootLayout = (RelativeLayout) findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_content_root_container"));
        this.backView = (RelativeLayout) findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_back_c"));
        this.backView.setOnClickListener(this);
        this.cancelView = (RelativeLayout) findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_cancel_c"));
        this.cancelView.setOnClickListener(this);
        this.titleTv = (TextView) findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_header_title_tv"));
        if (!TextUtils.isEmpty(this.productDisplayName)) {
            this.titleTv.setText(this.productDisplayName);
        }
        this.progressBar = (ProgressBar) findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_progress_bar"));
        this.webViewContainer = (LinearLayout) findViewById(ResourceIdUtil.getId(getBaseContext(), "rt_tpp_wv_container"));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The WebView is created in code and added to the container so quitNow can later detach it
        // from its parent and destroy it.
        this.payWebView = new WebView(this);
        this.payWebView.setLayoutParams(layoutParams);
        this.webViewContainer.addView(this.payWebView);
        WebSettings settings = this.payWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch pages from the network instead of its cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        // Page script can reach this activity as rtsdkobj; only methods marked
        // @JavascriptInterface, here jsdatatosdk, are callable from it.
        this.payWebView.addJavascriptInterface(this, "rtsdkobj");
        this.payWebView.setWebViewClient(this.webViewClient);
        this.payWebView.setWebChromeClient(this.webChromeClient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before placeOrder so a quick second onResume can't start another order.
        if (!this.isLoadingCalled) {
            this.isLoadingCalled = true;
            placeOrder();
        }
    }

    /**
     * Shows the cancellable loading dialog, then sends the order with the login token; payRegion
     * is sent as areaCode, payType only when non-empty, and the other fields even when null. The
     * reply arrives in placeOrderCallback.
     */
    private void placeOrder() {
        showLoadingView();
        RTApiRequest request = new RTApiRequest(getBaseContext(), "enplatPay", "sdkStoreOrder");
        request.setLoginToken();
        request.addPostData("productId", this.productId);
        request.addPostData("roleId", this.roleId);
        request.addPostData("serverId", this.serverId);
        request.addPostData("extraData", this.extraData);
        request.addPostData("gameCno", this.gameCno);
        request.addPostData("areaCode", this.payRegion);
        request.addPostData("payChannel", this.payChannel);
        if (!TextUtils.isEmpty(this.payType)) {
            request.addPostData("payType", this.payType);
        }
        request.executeAsyncWithCallback(this.placeOrderCallback);
    }

    /**
     * cno is stored before the page loads because handleJsDataMap later reports it to tracking.
     */
    private void onPlaceOrderSucceeded(String orderCno, String payUrl) {
        this.cno = orderCno;
        this.PAY_URL = payUrl;
        loading();
    }

    private void loading() {
        // Only called from onPlaceOrderSucceeded, which is reached only with a non-empty URL.
        this.payWebView.loadUrl("" + this.PAY_URL);
    }

    /**
     * Builds one encoded query fragment, e.g. ("name", "a b") gives "&name=a+b"; it returns an
     * empty string when the key or value is empty or encoding throws.
     */
    private String buildParam(String key, String value) {
        String result = "";
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return result;
        }
        try {
            return "&" + key + "=" + URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    private void handleJsDataUrl(String url) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            String query = url.replace(JS_CALLBACK_URL_PATTERN, "");
            R2Logger.e("parsing js callback data => " + query);
            String[] split = query.split("&");
            if (split.length > 0) {
                for (String pair : split) {
                    if (pair != null && pair.contains("=")) {
                        String[] keyValue = pair.split("=");
                        if (keyValue.length == 2) {
                            try {
                                if (!TextUtils.isEmpty(keyValue[0]) && !TextUtils.isEmpty(keyValue[1])) {
                                    hashMap.put(keyValue[0], URLDecoder.decode(keyValue[1], "utf-8"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        handleJsDataMap(hashMap);
    }

    /**
     * Fills gaps with defaults (code 505, msg "unknown", data empty), then code 0 reports success
     * with data, 1 a cancel whose msg callback() ignores, and any other number an error. A
     * non-numeric code throws in parseInt and ends in the catch as 505; a cancel is the only
     * outcome not sent to tracking.
     */
    private void handleJsDataMap(HashMap<String, String> hashMap) {
        try {
            String code = hashMap.get("code");
            if (TextUtils.isEmpty(code)) {
                code = RST_CODE_EXCEPTION_CODE + "";
            }
            String msg = hashMap.get("msg");
            if (TextUtils.isEmpty(msg)) {
                msg = "unknown";
            }
            String data = hashMap.get("data");
            if (TextUtils.isEmpty(data)) {
                data = "";
            }
            int resultCode = Integer.parseInt(code);
            if (resultCode == 0) {
                R2Logger.d("TppAct => Pay Successfully");
                callback(0, "success", data);
                R2SdkTrackApi.getInstance().trackThirdPayFinish(getApplicationContext(), "TppPay", this.cno, "TppPaySuccess", "success");
            } else if (resultCode == 1) {
                callback(1, msg, "");
            } else {
                callback(resultCode, msg, "");
                R2SdkTrackApi.getInstance().trackThirdPayFinish(getApplicationContext(), "TppPay", this.cno, "TppPayFail", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback(505, "invalid callback data from js", "");
            R2SdkTrackApi.getInstance().trackThirdPayFinish(getApplicationContext(), "TppPay", this.cno, "TppPayFail", "invalid callback data from js");
        }
    }

    /**
     * Steps back through the WebView history first and treats a back press on the first page as a
     * user cancel; after quitNow has cleared payWebView it does nothing.
     */
    private void goBack() {
        R2Logger.e("try to go back...");
        WebView webView = this.payWebView;
        if (webView == null) {
            return;
        }
        if (webView.canGoBack()) {
            this.payWebView.goBack();
        } else {
            callback(1, "cancelled", "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key is always consumed here, so the system never closes the activity directly
        // and every exit goes through goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public void onClick(View view) {
        if (DeviceUtil.canDoing()) {
            if (view == this.backView) {
                goBack();
            } else if (view == this.cancelView) {
                callback(1, "cancelled", "");
            }
        }
    }

    /**
     * Does nothing once the loading dialog was cancelled, because that path has already reported
     * and finished. The work is posted with runOnUiThread, so payCallback and quitNow run on the
     * UI thread whichever thread calls this; quitNow follows the notification even when
     * payCallback is null, but is skipped if the callback throws.
     */
    private void callback(final int code, final String msg, final String data) {
        if (!this.isPlaceOrderProcessCancelled) {
            runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        if (TppAct.payCallback != null) {
                            if (code == 0) {
                                TppAct.payCallback.onSuccess(data);
                            } else if (code == 1) {
                                TppAct.payCallback.onCancel();
                            } else {
                                TppAct.payCallback.onError(new R2Error(code + "", msg));
                            }
                        }
                        TppAct.this.quitNow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Hides the root layout, detaches the WebView from its parent, destroys it and clears the
     * field so goBack and later quitNow calls skip it; finish runs even when the teardown throws.
     */
    private void quitNow() {
        WebView webView = this.payWebView;
        if (webView != null) {
            RelativeLayout rootLayout = this.contentRootLayout;
            if (rootLayout != null) {
                rootLayout.setVisibility(View.INVISIBLE);
            }
            try {
                webView.clearHistory();
                ((ViewGroup) this.payWebView.getParent()).removeView(this.payWebView);
                this.payWebView.destroy();
                this.payWebView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * Page script calls this as rtsdkobj.jsdatatosdk(...); it logs the passed data.
     */
    @JavascriptInterface
    public void jsdatatosdk(final String data) {
        R2Logger.e("Js Passed Data => " + data);
        runOnUiThread(new Runnable() {

            public void run() {
            }
        });
    }

    /**
     * The dialog can be cancelled with back but not by touching outside it. Its cancel listener
     * sets the flag before notifying payCallback, so the pending order reply is ignored, and it
     * calls payCallback and quitNow directly because callback() would now be skipped.
     */
    public void showLoadingView() {
        try {
            this.loadingDialogView = new R2LoadingView(this);
            this.loadingDialogView.setCancelable(true);
            this.loadingDialogView.setCanceledOnTouchOutside(false);
            this.loadingDialogView.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialogInterface) {
                    R2Logger.e("===== the place order process is cancelled by the user =====");
                    TppAct.this.isPlaceOrderProcessCancelled = true;
                    if (TppAct.payCallback != null) {
                        TppAct.payCallback.onCancel();
                    }
                    TppAct.this.quitNow();
                }
            });
            this.loadingDialogView.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoadingView() {
        try {
            if (this.loadingDialogView != null && this.loadingDialogView.isShowing()) {
                this.loadingDialogView.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is cleared even when dismiss throws, so the next showLoadingView always builds
        // a fresh dialog.
        this.loadingDialogView = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
