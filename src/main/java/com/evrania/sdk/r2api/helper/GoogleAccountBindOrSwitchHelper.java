/*
 * Signs in with a Google account and then either binds the returned uid to an r2Uid or logs in
 * with it as an account switch. Which path runs depends on which callback the constructor handed
 * to the parent. Cancel and error are reported on the same active callback.
 */
package com.evrania.sdk.r2api.helper;

import android.app.Activity;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleAccountInfo;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.r2api.callback.R2APICallback;

public class GoogleAccountBindOrSwitchHelper extends R2BindOrSwitchHelper {

	/**
	 * Switch-mode constructor: it passes no r2Uid and no bind callback, and the login-data
	 * callback goes in the parent's last slot.
	 */
	public GoogleAccountBindOrSwitchHelper(Activity activity,
			R2APICallback<ResponseLoginData> callback) {
		super(activity, null, null, callback);
	}

	/**
	 * Bind-mode constructor: it passes the r2Uid and the bind-data callback, and leaves the last
	 * slot null.
	 */
	public GoogleAccountBindOrSwitchHelper(String r2Uid, Activity activity,
			R2APICallback<ResponseBindThirdPartyUidData> callback) {
		super(activity, r2Uid, callback, null);
	}

	@Override
	public void execute() {
		R2GoogleGamesApi.loginWithGoogleAccount(mAct,
				new GoogleGamesCallback<GoogleAccountInfo>() {

					@Override
					public void onSuccess(GoogleAccountInfo userInfo) {
						String googleAccountUid = userInfo.getUid();
						// The else-if chain means only one path runs, and binding wins if both
						// callbacks are set.
						if (mBindCallback != null) {
							bindThirdPartyUid(googleAccountUid, AcctConstants.ACCOUNT_TYPE_GOOGLE);
						} else if (mSwitchCallback != null) {
							switchWithThirdPartyUid(googleAccountUid, "8");
						}

					}

					@Override
					public void onCancel() {
						if (mBindCallback != null) {
							// Cancel is reported as -600 with no payload, the same code the Google
							// Games helpers use.
							quitOnBindCompleted(-600,
									"operation cancel", null);
						} else if (mSwitchCallback != null) {
							quitOnSwitchCompleted(-600,
									"operation cancel", null);
						}
					}

					@Override
					public void onError(GoogleGamesError error) {
						if (mBindCallback != null) {
							quitOnBindCompleted(error.getCode(),
									error.getMsg(), null);
						} else if (mSwitchCallback != null) {
							quitOnSwitchCompleted(error.getCode(),
									error.getMsg(), null);
						}

					}
				});
	}

	@Override
	public void logoutThirdParty() {
		R2Logger.i("logoutThirdParty() called");
		R2GoogleGamesApi.logoutGoogleAccount(mAct);
	}
}
