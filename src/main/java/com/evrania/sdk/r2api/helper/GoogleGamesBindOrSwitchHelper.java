/*
 * Signs in to Google Play Games and uses the returned user id either to bind to an r2Uid or to log
 * in as an account switch, depending on the constructor used. Cancel maps to -600, and errors pass
 * through their code and message.
 */
package com.evrania.sdk.r2api.helper;

import android.app.Activity;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;
import com.evrania.sdk.r2api.callback.R2APICallback;

public class GoogleGamesBindOrSwitchHelper extends R2BindOrSwitchHelper {

	/**
	 * Switch-mode constructor: only the login-data callback reaches the parent.
	 */
	public GoogleGamesBindOrSwitchHelper(Activity activity,
			R2APICallback<ResponseLoginData> callback) {
		super(activity, null, null, callback);
	}

	/**
	 * Bind-mode constructor: it passes the r2Uid and the bind-data callback.
	 */
	public GoogleGamesBindOrSwitchHelper(String r2Uid, Activity activity,
			R2APICallback<ResponseBindThirdPartyUidData> callback) {
		super(activity, r2Uid, callback, null);
	}

	@Override
	public void execute() {
		R2GoogleGamesApi.login(mAct, new GoogleGamesCallback<GoogleGamesUserInfo>() {

			@Override
			public void onSuccess(GoogleGamesUserInfo userInfo) {
				String googleGamesUid = userInfo.getUserId();
				// These are separate if statements rather than an else-if chain, so every callback
				// that is set triggers its own action.
				if (mBindCallback != null) {
					bindThirdPartyUid(googleGamesUid, AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES);
				}

				if (mSwitchCallback != null) {
					switchWithThirdPartyUid(googleGamesUid, "3");
				}
			}

			@Override
			public void onCancel() {
				if (mBindCallback != null) {
					quitOnBindCompleted(-600, "operation cancel", null);
				}

				if (mSwitchCallback != null) {
					quitOnSwitchCompleted(-600, "operation cancel", null);
				}
			}

			@Override
			public void onError(GoogleGamesError error) {
				if (mBindCallback != null) {
					// The error's code and msg fields are read directly here rather than through
					// getters.
					quitOnBindCompleted(error.code, error.msg, null);
				}

				if (mSwitchCallback != null) {
					quitOnSwitchCompleted(error.code, error.msg, null);
				}
			}
		});
	}

	@Override
	public void logoutThirdParty() {
		R2Logger.i("logoutThirdParty() called");
		// Logs out of Games only, not the plain Google account.
		R2GoogleGamesApi.logout(mAct);
	}

}
