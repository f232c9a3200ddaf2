/*
 * Opens a payment web page in a WebView, passing game, role and user details as query parameters,
 * and reports only a cancellation back to the caller. start stores the caller's callback in a
 * static field and passes the identifiers as intent extras. onCreateView reads the extras back,
 * configures the WebView with an extended user agent and a script bridge, then loads the page.
 * Links with schemes other than http and https are handed to other apps, and back walks page
 * history first. When the activity is really closing, onDestroy calls onCancel on the stored
 * callback and tears down the WebView.
 */
package com.evrania.sdk.tpp.molpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.base.BaseActivity;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;

import java.net.URLEncoder;

/**
 * 支付界面
 */
public class R2WebActivity extends BaseActivity {

    /**
     * Set by start and cleared in onDestroy just before onCancel runs, so each stored callback is
     * called at most once; being static, it outlives the activity instance, and a later start
     * overwrites it.
     */
    public static R2Callback<String> mPayCallback;

    public static final String TAG = R2WebActivity.class.getSimpleName();

    /**
     * Appended to the WebView's default user agent and followed directly by the app version name
     * with no separator, so pages can recognise requests from this SDK.
     */
    public static final String USER_AGENT = "/r2game_mobile_android_sdk";

    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String HTML = "html";
    /**
     * Intent extra keys written by start and read back in getStartIntent; both sides must use the
     * same constants.
     */
    private static final String USER_ID = "user_id";
    private static final String HERO_ID = "hero_id";
    private static final String ROLE_ID = "role_id";
    private static final String DEVELOP_ID = "develop_id";
    private static final String ROLE_NAME = "role_name";

    private ProgressBar mPB;//进度条
    WebView mWebView;
    private String mUserId;
    private String mHeroId;
    private String mRoleId;
    private String mDevelopId;
    private String mRoleName;

    /**
     * The callback is stored before the activity launches; FLAG_ACTIVITY_NEW_TASK allows a
     * non-activity context, such as an application context, to start it.
     */
    public static void start(Context context, String userId, String heroId, String roleId, String developId, String roleName, R2Callback<String> r2Callback) {
        mPayCallback = r2Callback;
        Intent intent = new Intent(context, R2WebActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(HERO_ID, heroId);
        intent.putExtra(ROLE_ID, roleId);
        intent.putExtra(DEVELOP_ID, developId);
        intent.putExtra(ROLE_NAME, roleName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView() {
        // Must run before loadingUrl, which builds the query from the fields filled here.
        getStartIntent();
        // Views are looked up by resource name, so the layout must contain views named
        // progressBar_top and webView.
        View contentView = inflateViewByXML("activity_webview");
        mPB = (ProgressBar) findViewByName(contentView, "progressBar_top");//顶部进度条
        mWebView = (WebView) findViewByName(contentView, "webView");//网页视图
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);//是否使用缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//采用默认模式
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 允许js自动打开窗口
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置编码格式
        mWebView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        mWebView.getSettings().setDomStorageEnabled(true);//HTML5 localstorage
        mWebView.getSettings().setDatabaseEnabled(true);
        String originUA = mWebView.getSettings().getUserAgentString();//获取字符串
        mWebView.getSettings().setUserAgentString(originUA + USER_AGENT + DeviceUtil.getAppVersionName(getBaseContext()));//设置标示
        R2Logger.d(TAG, "当前浏览器的ua：" + originUA + USER_AGENT + DeviceUtil.getAppVersionName(getBaseContext()));
        // Page scripts can reach this activity under the name rtsdkobj.
        mWebView.addJavascriptInterface(this, "rtsdkobj");
        //代理
        mWebView.setWebViewClient(wvClient);
        mWebView.setWebChromeClient(wcClient);
        // Loading starts only after both clients are set, so the first page's events reach them.
        loadingUrl();
        return contentView;
    }

    private void getStartIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        mUserId = intent.getStringExtra(USER_ID);
        mHeroId = intent.getStringExtra(HERO_ID);
        mRoleId = intent.getStringExtra(ROLE_ID);
        mDevelopId = intent.getStringExtra(DEVELOP_ID);
        mRoleName = intent.getStringExtra(ROLE_NAME);
    }

    private void loadingUrl() {
        // gameId always comes first after "?" and is not URL-encoded; every later parameter is
        // added by buildParam with a leading "&". For example, developId "d1", an empty roleId, a
        // null heroId, userId "u 1" and roleName "Ann" give
        // "?gameId=<id>&developId=d1&userId=u+1&roleName=Ann&os=android".
        String params = "?" + "gameId=" + MetadataHelper.getGameId(getBaseContext());
        params += buildParam("developId", mDevelopId);
        params += buildParam("roleId", mRoleId);
        params += buildParam("heroId", mHeroId);
        params += buildParam("userId", mUserId);
        params += buildParam("roleName", mRoleName);
        params += buildParam("os", "android");

        mWebView.loadUrl(MOLPAY_URL + params);
    }

    /**
     * Returns "" when the key or value is null or empty, or when encoding throws, so absent values
     * drop out entirely instead of appearing as "key=". URLEncoder turns spaces into "+" and
     * reserved characters into %XX escapes.
     */
    private String buildParam(String key, String value) {
        String res = "";
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                res = "&" + key + "=" + URLEncoder.encode(value, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public String getR2Title() {
        return "MolPay";
    }

    /**
     * 支付页面地址
     */
    public static final String MOLPAY_URL = "https://payment.game-site.example/pay/";

    //返回键监听：如果是h5退退自己，不是h5里的页面，直接关闭自己
    @Override
    public void onBackPressed() {
        // Walks back through the page's history first; only when the WebView is hidden or has no
        // history does the default back close the activity, which then leads to onCancel in
        // onDestroy.
        if (mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The page has no answer channel to the SDK, so closing it is what the caller hears, once.
        if (null != mPayCallback && isFinishing()) {
            R2Callback<String> callback = mPayCallback;
            mPayCallback = null;
            callback.onCancel();
        }
        // Detaching the view from its parent before destroy() releases it from the layout. Any
        // exception is only printed, so super.onDestroy() still runs.
        if (null != mWebView) {
            try {
                mWebView.clearHistory();
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * 配置MyWeb代理处理各种网页请求
     *
     * @see android.webkit.WebViewClient
     */
    public WebViewClient wvClient = new WebViewClient() {

        /**
         * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            R2Logger.d(TAG, "加载的url----》》" + url);
            boolean isIntercept = false;//是否拦截用户的网站不被跳转
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // http and https leave isIntercept false, so the WebView loads them itself. Any other
            // scheme, such as tel or intent, is offered to other apps through ACTION_VIEW and
            // returns true so the WebView does not try to load it. A missing handler is only
            // printed.
            switch (scheme) {
                case "http":
                case "https":
                    break;
                default:
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isIntercept = true;
            }

            return isIntercept;
        }


        /**
         * Called when the WebView starts to load a page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            R2Logger.d(TAG, "页面加载开始:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            R2Logger.d(TAG, "finish loading - " + url);
            // The bar is hidden here, but onProgressChanged shows it again when the next page
            // starts loading.
            if (mPB != null) {
                mPB.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mPB.setVisibility(View.GONE);
            R2Logger.e(TAG, "页面加载失败");
        }

    };

    /**
     * WebChromeClient
     * <p>
     * WebChromeClient mainly helps in working with Javascript dialogs, favicons,
     * titles, and the progress.
     */
    public WebChromeClient wcClient = new WebChromeClient() {

        /**
         * 加载进度回调
         *
         * @param view        当前webview
         * @param newProgress 当前进度
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            R2Logger.i(TAG, "当前加载进度:" + newProgress);
            // At 100 the bar is hidden. Below 100 it is re-shown if hidden and then updated, so a
            // navigation after a finished page shows the bar again from its new progress.
            if (newProgress == 100) {
                mPB.setVisibility(View.GONE);
            } else {
                if (mPB.getVisibility() == View.GONE)
                    mPB.setVisibility(View.VISIBLE);
                mPB.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            String data = cm.message();
            R2Logger.i(TAG, "onConsoleMessage = " + data);
            // Returning true marks the message as handled, so page console output goes only to
            // R2Logger.
            return true;
        }
    };
}
