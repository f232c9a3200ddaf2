/*
 * Shows the user terms page in a WebView inside a full-screen dialog. open shows the dialog if the
 * activity is alive, then loads the URL from the rt_acct_user_terms_url string resource. A
 * spinning image stays up until the page reports 100 percent progress. Tapping agree records that
 * the terms were read and cancels the dialog. A cancel from the button, the back key or an empty
 * URL reaches cancelListener, which reports RESPONSE_OK to the callback.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;

/**
 * @desc 账号中心中的用户须知
 */
public class AcctUserTermsDialog extends Dialog implements View.OnClickListener {

	public Activity mActivity;
	public Context mContext;

	private ImageView progressImgView;
	private WebView webview;
	private Button agreeBtn;
	private TextView titleTv;

	/**
	 * Receives RESPONSE_OK with "success" whenever the dialog is cancelled; it may be null.
	 */
	private AcctCallback callback;

	private int mLayoutId = 0;
	/**
	 * Scratch holder reused for each view id lookup in initView.
	 */
	private int tempId = 0;

	public AcctUserTermsDialog(Activity activity, AcctCallback callback) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mActivity = activity;
		this.mContext = activity.getBaseContext();
		this.callback = callback;
		// Unlike AcctBaseDialog, the back key can cancel this dialog, and that cancel still
		// reports success to the callback.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		initView();
	}

	public void initView() {

		mLayoutId = ResourceIdUtil.getLayoutId(mContext, "rt_acct_user_terms_view");
		this.setContentView(mLayoutId);

		tempId = ResourceIdUtil.getId(mContext, "rt_acct_user_terms_title_tv");
		titleTv = (TextView) findViewById(tempId);


		tempId = ResourceIdUtil.getId(mContext, "rt_acct_user_terms_progress_iv");
		progressImgView = (ImageView) findViewById(tempId);

		tempId = ResourceIdUtil.getId(mContext, "rt_acct_user_terms_wv");
		webview = (WebView) findViewById(tempId);
		webview.setHorizontalScrollBarEnabled(false);//水平不显示小方块
		webview.setVerticalScrollBarEnabled(true); //垂直显示滚动条
		webview.getSettings().setJavaScriptEnabled(true);

		WebSettings webSettings = webview.getSettings();
		//关闭webview本地缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Loads every clicked link inside this WebView instead of handing it to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only the final progress value swaps the spinner for the page; intermediate
				// values leave the spinner running.
				if (newProgress == 100) {
					// 网页加载完毕
					progressImgView.clearAnimation();
					progressImgView.setVisibility(View.GONE);

					webview.setVisibility(View.VISIBLE);
					agreeBtn.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}

		});


		tempId = ResourceIdUtil.getId(mContext, "rt_acct_user_terms_agree_bt");
		agreeBtn = (Button) findViewById(tempId);
		agreeBtn.setOnClickListener(this);

		// Every cancel, including the one in onClick and the one for an empty URL, passes through
		// this listener to the callback.
		this.setOnCancelListener(this.cancelListener);
	}


	private void loadUrl() {

		String url = getUserTermsUrl();
		// An empty URL cancels at once, so the callback fires without any page being shown.
		if (!TextUtils.isEmpty(url)) {
			webview.setVisibility(View.GONE);
			agreeBtn.setVisibility(View.VISIBLE);

			progressImgView.setVisibility(View.VISIBLE);
			progressImgView.startAnimation(getRotateAnimation());

			webview.loadUrl(url);
		} else {
			this.cancel();
		}

	}

	private RotateAnimation anim = null;

	/**
	 * Created once and reused across loads.
	 */
	private RotateAnimation getRotateAnimation() {

		if (anim == null) {
			anim = new RotateAnimation(0f, 360f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(1500);// 设置动画持续时间
			anim.setInterpolator(new LinearInterpolator());// 不停顿

			anim.setStartOffset(-1);// 执行前的等待时间
			anim.setRepeatMode(RotateAnimation.RESTART);
			// The spin stops only through clearAnimation when loading completes.
			anim.setRepeatCount(RotateAnimation.INFINITE);// 无限循环
		}

		return anim;
	}


	/**
	 * loadUrl runs even when show was skipped, so an empty URL still cancels and notifies the
	 * callback.
	 */
	public void open() {
		if (this.mActivity != null && !mActivity.isFinishing()) {
			show();
		}
		loadUrl();

	}


	private DialogInterface.OnCancelListener cancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			R2Logger.e("----- AcctUserTermsDialog is cancelled -----");
			if (callback != null) {
				callback.onCompleted(AcctConstants.RESPONSE_OK,"success");
			}
		}
	};

	@Override
	public void onClick(View v) {
		// agreeing records it, so the terms are not shown again
		SharedPreferenceUtil.putAlreadyReadUserTerms(mContext);
		this.cancel();
	}

	/**
	 * @return url
	 * @description 显示R2用户须知的url
	 */
	public String getUserTermsUrl() {

		// Reads the URL from the app's string resource named rt_acct_user_terms_url.
		int stringId = ResourceIdUtil.getStringId(mContext, "rt_acct_user_terms_url");
		String urlString = mContext.getString(stringId);

		R2Logger.i("user_terms_url => " + urlString);

		return urlString;
	}

	/**
	 * Exceptions from the platform cancel are printed and not rethrown.
	 */
	@Override
	public void cancel() {
		try {
			super.cancel();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
