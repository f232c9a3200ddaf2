/*
 * Facebook login: doThirdPartyLogin starts the Facebook login with the application context. On
 * success it passes the Facebook user id and the tag "facebook" to onThirdPartyLoginFinished. A
 * failure is tracked first and then reported to loginCallback as an R2Error; a cancel goes
 * straight to loginCallback.onCancel.
 */
package com.evrania.sdk;

import android.app.Activity;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.facebook.R2FacebookApi;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbUserInfo;
import com.evrania.sdk.track.sdkservice.R2SdkTrackApi;

/**
 * Description : 使用Facebook登陆<br>
 * 1、调用Facebook登陆<br>
 * 2、调用登陆接口
 * 
 */
public class R2LoginWithFacebookId extends R2NewLoginWithThirdPartyUidBindedHelper {

	public R2LoginWithFacebookId(Activity activity, R2Callback<ResponseLoginData> loginCallback) {
		super(activity, AcctConstants.ACCOUNT_TYPE_FACEBOOK, loginCallback);
	}
	
	@Override
	public void doThirdPartyLogin() {
		R2FacebookApi.login(mainActivity.getApplicationContext(), new FbICallback<FbUserInfo>() {
			
			@Override
			public void onSuccess(FbUserInfo userInfo) {
				R2Logger.i("LoginWithFacebook Succeeded");
				onThirdPartyLoginFinished(userInfo.getUserId(), "facebook");
			}
			
			@Override
			public void onError(FbError error) {
				R2Logger.i("LoginWithFacebook Error : " + error);
				//Facebook 第三方登录失败，打点
				R2SdkTrackApi.getInstance().trackThirdLoginFail(mainActivity.getApplicationContext(), error.getMsg(), "facebook");
				// Concatenating with "" turns the Facebook error code into the string R2Error
				// takes.
				if(loginCallback != null)
				loginCallback.onError(new R2Error("" + error.getCode(), error.getMsg()));
			}
			
			@Override
			public void onCancel() {
				R2Logger.i("LoginWithFacebook Canceled");
				if(loginCallback != null)
				loginCallback.onCancel();
			}
		});
	}

}
