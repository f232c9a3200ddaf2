/*
 * Google account login: doThirdPartyLogin hands the Activity to
 * R2GoogleGamesApi.loginWithGoogleAccount. On success it forwards the account uid with the tag
 * "google_play" to onThirdPartyLoginFinished. Errors are tracked under "google_play" and then
 * reported as an R2Error whose code is the numeric code turned into a string. Cancels go to
 * loginCallback.onCancel, and both cancels and errors are logged at error level.
 */
package com.evrania.sdk;

import android.app.Activity;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleAccountInfo;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.track.sdkservice.R2SdkTrackApi;

/**
 * Description : 使用GoogleAccount登陆<br>
 *
 */
public class R2LoginWithGoogleAccountId extends R2NewLoginWithThirdPartyUidBindedHelper {

	public R2LoginWithGoogleAccountId(Activity activity, R2Callback<ResponseLoginData> loginCallback) {
		super(activity, AcctConstants.ACCOUNT_TYPE_GOOGLE, loginCallback);
	}

	@Override
	public void doThirdPartyLogin() {
		// The Activity itself is passed here, not its application context.
		R2GoogleGamesApi.loginWithGoogleAccount(mainActivity, new GoogleGamesCallback<GoogleAccountInfo>() {
			
			@Override
			public void onSuccess(GoogleAccountInfo userInfo) {
				R2Logger.i("R2LoginWithGoogleAccountId Succeeded");
				onThirdPartyLoginFinished(userInfo.getUid(), "google_play");
			}
			
			@Override
			public void onCancel() {
				R2Logger.e("R2LoginWithGoogleAccountId Canceled");
				if(loginCallback != null) {
					loginCallback.onCancel();
				}
			}
			
			@Override
			public void onError(GoogleGamesError error) {
				R2Logger.e("R2LoginWithGoogleAccountId Error : " + error);
				//Google 第三方登录失败，打点
				R2SdkTrackApi.getInstance().trackThirdLoginFail(mainActivity.getApplicationContext(), error.getMsg(), "google_play");
				if(loginCallback != null) {
					// Concatenating with "" turns the numeric error code into a string for
					// R2Error.
					loginCallback.onError(new R2Error("" + error.getCode(), error.getMsg()));
				}
			}
		});
	}
}
