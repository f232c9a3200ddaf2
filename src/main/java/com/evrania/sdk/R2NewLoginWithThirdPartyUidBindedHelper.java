/*
 * Runs a login flow in which a subclass first signs in with a third-party account. doLogin binds a
 * Handler to the caller's looper and calls doThirdPartyLogin. The subclass must then call
 * onThirdPartyLoginFinished, which shows a cancellable progress dialog and logs in either with the
 * saved token (empty uid) or with the third-party uid. Either path builds an R2Login, runs it on
 * an R2SdkAsyncTask and passes the result to handleResponse, which stores the login data or fills
 * r2Error. The outcome is posted through the Handler to loginCallback, and the shared isCancelled
 * flag stops any later step once the dialog is cancelled.
 */
package com.evrania.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.LoginInfoUpdateUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2LoginTokenUtil;
import com.evrania.sdk.common.utils.R2SdkAsyncTask;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.track.sdkservice.R2SdkTrackApi;
import com.evrania.sdk.widget.R2LoadingView;

/**
 * 对R2SDK中的登录方式, 做了封装;
 *
 * 注意点: 需要建一个Handler用于回调; handler must handle the message in the main(ui) thread;
 *
 */
public abstract class R2NewLoginWithThirdPartyUidBindedHelper {

	//控制登陆流程是否被用户取消;
	private volatile boolean isCancelled = false;
	/**
	 * When true, cancelling the dialog also posts onCancel to the caller; the helper clears it
	 * before cancelling the dialog itself so its own dismissals add no onCancel.
	 */
	private volatile boolean cancelledWithQuit = true;

	private R2LoadingView dialog = null;

	/**
	 * When false, no dialog is shown or cancelled, so the dialog gives the user no way to cancel.
	 */
	private volatile boolean isProgressDialogUsed = true;

	//三方登录类型, 用于登录失败打点
	private String mThirdType = "";

	/* variables used in the methods */
	public Activity mainActivity = null;
	/**
	 * Set in doLogin from Looper.myLooper(); every callback and the dialog's onCancel are posted
	 * through it, so they run on the thread that called doLogin.
	 */
	private Handler handler = null;

	public volatile String requestThirdPartyUidType = "";

	// 在doLogin所在的线程回调;
	public R2Callback<ResponseLoginData> loginCallback = null;
	/**
	 * One instance is reused for every failure; its code and desc are overwritten before each
	 * quitOnError.
	 */
	public volatile R2Error r2Error = null;
	
	/* object to do some operations (where the async task are involved!) */
	private volatile R2Login r2Login = null;
	R2SdkAsyncTask<ResponseLoginData> loginWithR2SdkAsyncTask = null;

	/**
	 * Kept in a field because quitOnSuccess reads it later, inside the runnable it posts.
	 */
	private volatile ResponseLoginData responseLoginData = null;//服务器返回的登陆数据;

	/**
	 * 构造方法;
	 */
	public R2NewLoginWithThirdPartyUidBindedHelper(Activity mainActivity, String requestThirdPartyUidType, R2Callback<ResponseLoginData> loginCallback) {
		this.mainActivity = mainActivity;
		this.requestThirdPartyUidType = requestThirdPartyUidType;
		this.loginCallback = loginCallback;
		this.r2Error = new R2Error();
	}

	public void setProgressDialogUsed(boolean isProgressDialogUsed) {
		this.isProgressDialogUsed = isProgressDialogUsed;
	}
	/**
	 * 显示阻止用户操作的登陆进度的dialog
	 */
	private void showSystemDefaultProgressDialog(){
		if (mainActivity==null || mainActivity.isFinishing()) {
			return;
		}

		if (!isProgressDialogUsed) {
			return;
		}

		// An earlier dialog is cancelled with cancelledWithQuit cleared and then dropped, so only
		// one dialog is tracked.
		if (dialog!=null) {
			cancelledWithQuit = false;
			dialog.cancel();
			dialog = null;
		}

		dialog = new R2LoadingView(mainActivity);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
	    	public void onCancel(DialogInterface dialogInterface) {
				// Every later step (both login paths, doRequest, handleResponse and the quit
				// methods) checks this flag, so a request result that arrives after a cancel is
				// dropped.
				isCancelled=true;
				R2Logger.e("progressDialog is cancelled,now isCancelled = true");
				if (cancelledWithQuit) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							loginCallback.onCancel();
						}
					});
				}
			}
		});

		// Both flags are reset after the listener is attached, so the new flow starts uncancelled
		// and a user cancel of this dialog reports onCancel.
		isCancelled = false;
		cancelledWithQuit = true;

		dialog.show();
	}

	/**
	 * 	隐藏阻止用户操作的登陆进度的dialog
	 */
	private void cancelSystemDefaultProgressDialog(){
		if (!isProgressDialogUsed) {
			return;
		}

		// An exception from cancel is printed and swallowed, so the callback that follows in the
		// quit runnables still runs.
		try {
			if (dialog!=null) {
				dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Hook called at the end of doLogin; the flow continues only when the implementation calls
	 * onThirdPartyLoginFinished.
	 */
	public abstract void doThirdPartyLogin();
	//编写聚合登陆(三方登陆时);
	public void onThirdPartyLoginFinished(String thirdPartyUid, String thirdPartyType) {
		showSystemDefaultProgressDialog();
		mThirdType = thirdPartyType;
		// TextUtils.isEmpty treats null as empty, so both null and "" fall back to the saved-token
		// login; any other uid is sent with requestThirdPartyUidType.
		if (TextUtils.isEmpty(thirdPartyUid)) {
			doTokenLogin();
		}else {
			doThirdPartyUidLogin(thirdPartyUid);
		}
	}
	/**
	 * 先调用doLogin()方法,然后在该方法的new R2Callback{}处回调;
	 */
	public void doLogin() {
		R2Logger.i("R2NewLoginWithThirdPartyUidBindedHelper - doLogin() is called in the thread = "+Thread.currentThread().getId());

		// Returns without any callback, so the caller gets no result when the activity or callback
		// is missing.
		if(mainActivity==null || loginCallback==null) {
			return;
		}

		//Handler's constructor check needs a handler to be created in the proper(ui) thread!!!
		try {
			R2Logger.i("R2NewLoginWithThirdPartyUidBindedHelper - Handler is created in the thread = "+Thread.currentThread().getId());
			// On a thread without a looper, myLooper() is null and building the Handler throws;
			// the catch leaves handler null and doLogin stops below without a callback.
			handler = new Handler(Looper.myLooper());
		} catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}

		if (handler == null) {
			R2Logger.e("hanlder must be created in the ui(main) thread");
			return;
		}

		doThirdPartyLogin();

	}

	/**
	 * 使用保存的token进行登陆;
	 */
	private void doTokenLogin() {
		if (isCancelled) {
			return;
		}

		R2Logger.i("doTokenLogin() is called");
		r2Login = new R2Login(mainActivity.getApplicationContext(), null);
		// Token login sends the token read from storage together with two empty strings.
		r2Login.initTokenLoginData(R2LoginTokenUtil.getLoginToken(mainActivity.getApplicationContext()), "", "");
		r2Login.setRequestUrl(getNewLoginRequestURL());
		doRequest();
	}

	/**
	 * 使用三方账号的uid进行登陆;
	 */
	private void doThirdPartyUidLogin(String thirdPartyUid) {
		if (isCancelled) {
			return;
		}

		R2Logger.i("doThirdPartyUidLogin() is called");
		r2Login = new R2Login(mainActivity.getApplicationContext(), null);
		r2Login.initThirdPartyUidLoginData(thirdPartyUid, requestThirdPartyUidType);
		r2Login.setRequestUrl(getNewLoginRequestURL());
		doRequest();
	}
	
	/**
	 * 登陆所对应的URL;
	 */
	private String getNewLoginRequestURL() {
		return R2RequestURL.LOGIN.getUrl(mainActivity.getBaseContext());
	}
	
	/**
	 * 处理r2Login对象的请求过程;
	 */
	private void doRequest() {
		// Any earlier task is cancelled and dropped first, so only one login request is tracked at
		// a time.
		if (loginWithR2SdkAsyncTask!=null) {
			loginWithR2SdkAsyncTask.cancel(true);
			loginWithR2SdkAsyncTask = null;
		}
		
		if (isCancelled) {//处理因取消而导致流程的终止;
			return;
		}
		
		loginWithR2SdkAsyncTask = new R2SdkAsyncTask<ResponseLoginData>(){

			@Override
			public Activity getOwnerActivity() {
				return mainActivity;
			}

			@Override
			protected ResponseLoginData doInBackground() {
				// A null r2Login yields a null result, which handleResponse reports as a network
				// error.
				if (r2Login!=null) {
					//可统计登陆过程中网络请求的耗时;
					return r2Login.executeSync();
				}else {
					return null;
				}
			}

			@Override
			protected void onPostExecute(ResponseLoginData result) {
				handleResponse(result);
			}

			@Override
			protected void onCancelled() {
				
			}
			
		};
		loginWithR2SdkAsyncTask.execute();
	}
	
	/**
	 * 处理登陆结果;
	 * 本方法执行所在的线程为请求结果返回时所处的线程;
	 */
	private void handleResponse(ResponseLoginData responseLoginData) {
		if (isCancelled) {//处理因取消而导致流程的终止;
			return;
		}
		
		this.responseLoginData = responseLoginData;
		
		// A missing response becomes code "-404" with desc "network problems".
		if (this.responseLoginData==null) {//网络连接错误!!!
			R2Logger.e("Login Failed [network problems]");
			r2Error.setCode("-404");
			r2Error.setDesc("network problems");


			quitOnError();
		}else {
			String code = this.responseLoginData.getCode();
			String msg = this.responseLoginData.getMsg();

			// Null code and msg become "", so a response without a code takes the error branch
			// with an empty code.
			if(null==code) {//对code的null值异常进行处理;
				code="";
			}
			if(null==msg) {//对msg的null值异常进行处理;
				msg="";
			}
			
			// Only code "0" counts as success; for example, code "1001" with msg "bad token" is
			// copied into r2Error as is and sent to onError.
			if("0".equals(code)) {//成功分支
				try {
					LoginInfoUpdateUtil.update(mainActivity.getApplicationContext(), responseLoginData);
					R2LoginTokenUtil.saveOrUpdateLoginToken(mainActivity.getApplicationContext(), responseLoginData.getToken());
					quitOnSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					// If saving the login info or the token throws, the caller gets onError.
					r2Error.setCode("-1");
					r2Error.setDesc("" + e);
					quitOnError();
				}
			}else {
				//为r2Error赋值
				r2Error.setCode(code);
				r2Error.setDesc(msg);
				
				quitOnError();
			}
		}
	}
	
	/**
	 * 本方法执行所在的线程为开启登陆流程的线程;
	 */
	private void quitOnSuccess() {
		if (isCancelled) {//处理因取消而导致流程的终止;
			return;
		}

		// cancelledWithQuit is cleared before the dialog is cancelled, so the dialog's listener
		// does not add an onCancel after onSuccess.
		handler.post(new Runnable() {
			@Override
			public void run() {
				cancelledWithQuit = false;
				//dismiss the progress dialog and quit with callback method;
				cancelSystemDefaultProgressDialog();
				loginCallback.onSuccess(responseLoginData);
			}
		});
	}
	
	/**
	 * 本方法执行所在的线程为开启登陆流程的线程;
	 */
	private void quitOnError() {
		if (isCancelled) {//处理因取消而导致流程的终止;
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				cancelledWithQuit = false;
				// The failure is tracked with r2Error's desc and the third-party type set in
				// onThirdPartyLoginFinished, which is "" if that method was never reached.
				R2SdkTrackApi.getInstance().trackLoginFail(mainActivity.getApplicationContext(), r2Error.getDesc(), mThirdType);
				//dismiss the progress dialog and quit with callback method;
				cancelSystemDefaultProgressDialog();
				loginCallback.onError(r2Error);
			}
		});
	}
	
	/**
	 * 本方法执行所在的线程为开启登陆流程的线程;
	 */
	private void quitOnCancel() {
		if (isCancelled) {//处理因取消而导致流程的终止;
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				cancelledWithQuit = false;
				//dismiss the progress dialog and quit with callback method;
				cancelSystemDefaultProgressDialog();
				loginCallback.onCancel();
			}
		});
	}
	
}
