/*
 * Shows a payment page in a WebView under a title bar built in code and reports one result code
 * and message to a static PayCallback. pay stores the callback and passes the URL and payment type
 * as extras; onCreate builds the views, then loads the URL. The page can report a result by
 * calling callback through the R2CodaPaySdk bridge with JSON. The close icon, or back with no page
 * history, reports -404 "cancelled" instead. Each path goes through doCallback, which calls the
 * callback at most once and finishes the activity. Once the completion page loads, the title bar
 * is hidden and back presses are ignored.
 */
package com.evrania.sdk.tppay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrania.sdk.tppay.callback.PayCallback;
import com.evrania.sdk.tppay.utils.LogUtil;
import com.evrania.sdk.tppay.utils.ResUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 支付界面
 */
public class PayActivity extends Activity {

    /**
     * Intent extra keys shared by pay and onCreate.
     */
    private static final String PAYMENT_URL = "paymenturl";
    private static final String PAYMENT_TYPE = "paymenttype";
    private ImageView cancelIv;
    private ImageView deleteIv;
    private TextView titleTv;
    private RelativeLayout titlePanel;
    private LinearLayout mainLayout;
    private WebView mWebView;//网页视图
    private ProgressBar mProgressBar;

    /**
     * Becomes true in onPageFinished once the completion page has loaded and is never reset for
     * this instance; while true, onBackPressed does nothing.
     */
    private boolean isPendingOrCompleted = false;

    /**
     * Static so pay can hand it to the activity it starts. doCallback nulls it after use, so each
     * stored callback fires at most once, and a later pay replaces it.
     */
    private static PayCallback payCallback;

    public static void pay(Context context, final String paymentUrl, final String paymentType, PayCallback callback) {
        LogUtil.d("PayActivity pay() called");
        payCallback = callback;
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra(PAYMENT_URL, paymentUrl);
        intent.putExtra(PAYMENT_TYPE, paymentType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("r2_sdk", "PayActivity - onCreate() called");

        mainLayout = new LinearLayout(this);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        Intent intent = getIntent();
        // Without an intent there is no URL, so the activity closes before any content is set.
        if (intent == null) {
            this.finish();
            return;
        }

        String paymentType = intent.getStringExtra(PAYMENT_TYPE);
        String paymentUrl = intent.getStringExtra(PAYMENT_URL);

        // Must run before loadUrl because it creates mWebView and attaches its clients.
        setupViews(paymentType);

        setContentView(mainLayout);

        Log.e("r2_sdk", "PayActivity - requestUrl = " + paymentUrl);
        mWebView.loadUrl(paymentUrl);
    }

    private void setupViews(String paymentType) {

        // Built top to bottom inside mainLayout: a 40dp title bar, a 3dp progress bar, and the
        // WebView filling the rest.
        titlePanel = new RelativeLayout(this);
        titlePanel.setBackgroundColor(Color.parseColor("#DE3F05"));

        cancelIv = new ImageView(this);
        cancelIv.setBackgroundResource(ResUtils.getDrawableId(getBaseContext(), "r2_pay_return_arrow"));

        deleteIv = new ImageView(this);
        deleteIv.setBackgroundResource(ResUtils.getDrawableId(getBaseContext(), "r2_pay_cancel_icon"));

        // A 20dp icon with 10dp margins on every side: 10 + 20 + 10 = 40dp, exactly the title
        // bar's height.
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                ResUtils.dip2px(getBaseContext(), 20),
                ResUtils.dip2px(getBaseContext(), 20));
        // 在上下左右添加间距
        leftParams.setMargins(ResUtils.dip2px(getBaseContext(), 10),
                ResUtils.dip2px(getBaseContext(), 10),
                ResUtils.dip2px(getBaseContext(), 10),
                ResUtils.dip2px(getBaseContext(), 10));

        cancelIv.setLayoutParams(leftParams);
        cancelIv.setClickable(true);

        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing the back arrow through onBackPressed makes it honour page history and
                // the completed-state lock, just like the system back key.
                PayActivity.this.onBackPressed();
            }
        });

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                ResUtils.dip2px(getBaseContext(), 20),
                ResUtils.dip2px(getBaseContext(), 20));
        // 在上下左右添加间距
        rightParams.setMargins(ResUtils.dip2px(getBaseContext(), 10),
                ResUtils.dip2px(getBaseContext(), 10),
                ResUtils.dip2px(getBaseContext(), 10),
                ResUtils.dip2px(getBaseContext(), 10));
        // 设置图片显示在父布局的右侧
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteIv.setLayoutParams(rightParams);
        deleteIv.setClickable(true);
        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the back arrow, the close icon skips page history and reports
                // cancellation directly.
                doCallback(-404, "cancelled");
            }
        });

        titleTv = new TextView(this);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        titleTv.setLayoutParams(textParams);
        // Locale.US keeps the upper-casing independent of the device language; for example, "card"
        // becomes "CARD" even on a Turkish locale.
        titleTv.setText(paymentType.toUpperCase(Locale.US));
        titleTv.setTextColor(Color.BLACK);
        titleTv.getPaint().setFakeBoldText(true);


        titlePanel.addView(cancelIv);
        titlePanel.addView(deleteIv);
        titlePanel.addView(titleTv);
        mainLayout.addView(titlePanel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResUtils.dip2px(getBaseContext(), 40)));

        mProgressBar = new ProgressBar(getApplicationContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 matches the 0–100 range that onProgressChanged receives.
        mProgressBar.setMax(100);
        mProgressBar.setBackgroundColor(Color.parseColor("#ffffffff"));

        mainLayout.addView(mProgressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResUtils.dip2px(getBaseContext(), 3)));

        mWebView = new WebView(this);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportMultipleWindows(false);

        // Add font resizing support
        int originalSize = webSettings.getMinimumFontSize();
        // Raises the minimum font size by 8 over the WebView default; for example, a default of 8
        // becomes 16.
        webSettings.setMinimumFontSize(originalSize + 8);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebViewClient(wvClient);
        mWebView.setWebChromeClient(wcClient);
        // Page scripts reach this activity as R2CodaPaySdk. On current Android versions, only
        // methods annotated with @JavascriptInterface, here callback, are callable.
        mWebView.addJavascriptInterface(this, "R2CodaPaySdk");

        mainLayout.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //返回键监听：如果是h5退退自己，不是h5里的页面，直接关闭自己
    @Override
    public void onBackPressed() {
        // After the completion page has loaded, back is swallowed, so the user can neither step
        // back in the page nor cancel.
        if (isPendingOrCompleted) {
            return;
        }

        //倒退网页
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            //返回支付界面
            doCallback(-404, "cancelled");
        }
    }

    /**
     * WebViewClient 告诉主应用程序做出相应的反应。
     *
     * @see WebViewClient
     */
    public WebViewClient wvClient = new WebViewClient() {

        /**
         * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("r2_sdk", "shouldOverrideUrlLoading, url = " + url);
            boolean isIntercept = false;//是否拦截用户的网站不被跳转

            // Any URL starting with "sms" is handed to a messaging app through ACTION_SENDTO and
            // always returns true, so the WebView never loads it, even when no app handles it.
            // Every other URL returns false and loads in the WebView.
            if (url.startsWith("sms")) {
                Uri smsUrl = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsUrl);
                try {
                    PayActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            return isIntercept;
        }

        /**
         * Called when the WebView starts to load a page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("r2_sdk", "onPageStarted start to load - " + url);
            if (mProgressBar != null) {
                // Shows the bar and resets it to 0 at each page start; onPageFinished hides it
                // again.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(0);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("r2_sdk", "finish loading - " + url);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }

            // A substring match, so the completion page is recognised over either scheme and with
            // any query string appended.
            if (url.contains("://m.game-portal.example/codapay/Complete.php")) {
                isPendingOrCompleted = true;
                titlePanel.setVisibility(View.GONE);
            }
        }
    };

    /**
     * WebChromeClient主要辅助WebView处理Javascript的对话框、网站图标、网站标题以及网页加载的进度等
     *
     * @see WebChromeClient
     */
    public WebChromeClient wcClient = new WebChromeClient() {

        /**
         * 加载进度回调
         *
         * @param view     当前webview
         * @param progress 当前进度
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Only updates the value; visibility is controlled by onPageStarted and
            // onPageFinished.
            if (mProgressBar != null) {
                mProgressBar.setProgress(progress);
            }

            if (progress == 100) {
                Log.e("r2_sdk", "loading progress is done");
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.e("r2_sdk", "onConsoleMessage = " + cm.message());
            // Returning true marks the message as handled after logging it.
            return true;
        }
    };

    @JavascriptInterface
    public void callback(String msg) {
        Log.e("r2_sdk", "R2PaySdk.callback called - " + msg);
        String message = "unknown";
        int code = -505;

        try {
            if (msg != null && !"".equals(msg)) {
                JSONObject jsonObject = new JSONObject(msg);

                code = jsonObject.optInt("code", -505);
                message = jsonObject.optString("msg", "unknown");
                Log.i("r2_sdk", "CodaPay Return Result = [ code = "
                        + code + ","
                        + "msg = " + message + "]");
            }
        } catch (Exception e) {
            Log.e("r2_sdk", "R2PaySdk.callback called - " + e.getLocalizedMessage());
            e.printStackTrace();
        }



        // after callback, close activity
        doCallback(code, message);
    }

    /**
     * @param code 结果码
     * @param msg  描述,错误
     */
    public void doCallback(int code, String msg) {
        Log.d("r2_sdk", "code = " + code + ", msg = " + msg);
        // The callback is nulled right after use, so a later call, such as a close tap after the
        // page has reported, only finishes again. finish() runs even when no callback is set.
        if (payCallback != null) {
            payCallback.callback(code, msg);
            payCallback = null;
        }
        finish();
    }
}
