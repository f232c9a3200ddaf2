/*
 * Google Games login: doThirdPartyLogin calls R2GoogleGamesApi.login with the Activity. On success
 * it passes the Games user id and the tag "google_games" to onThirdPartyLoginFinished. An error is
 * tracked under "google_games" and then reported as an R2Error carrying the stringified code and
 * the message. A cancel goes to loginCallback.onCancel. Unlike the Google account variant, errors
 * and cancels are logged at info level.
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
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;
import com.evrania.sdk.track.sdkservice.R2SdkTrackApi;

/**
 * Description : 使用GoogleGamesId登陆<br>
 * 1、调用GoogleGamesId登陆<br>
 * 2、调用登陆接口
 * 
 */
public class R2LoginWithGoogleGamesId extends R2NewLoginWithThirdPartyUidBindedHelper {

	public R2LoginWithGoogleGamesId(Activity activity, R2Callback<ResponseLoginData> loginCallback) {
		super(activity, AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES, loginCallback);
	}

	@Override
	public void doThirdPartyLogin() {
		// The Activity itself is passed, not its application context.
		R2GoogleGamesApi.login(mainActivity, new GoogleGamesCallback<GoogleGamesUserInfo>() {
			
			@Override
			public void onSuccess(GoogleGamesUserInfo userInfo) {
				R2Logger.i("R2LoginWithGoogleGamesId Succeeded");
				onThirdPartyLoginFinished(userInfo.getUserId(), "google_games");
			}
			
			@Override
			public void onError(GoogleGamesError error) {
				R2Logger.i("R2LoginWithGoogleGamesId Error : " + error);
				//Google Games 登录失败，打点
				R2SdkTrackApi.getInstance().trackThirdLoginFail(mainActivity.getApplicationContext(), error.getMsg(), "google_games");
				// Only the statement directly after this if is guarded, since there are no braces.
				if(loginCallback != null)
				loginCallback.onError(new R2Error("" + error.getCode(), error.getMsg()));
			}
			
			@Override
			public void onCancel() {
				R2Logger.i("R2LoginWithGoogleGamesId Canceled");
				if(loginCallback != null)
				loginCallback.onCancel();
			}
		});
	}

}
