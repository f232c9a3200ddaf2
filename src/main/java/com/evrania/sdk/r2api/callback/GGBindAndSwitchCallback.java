package com.evrania.sdk.r2api.callback;

import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;

/**
 * Result of R2SDK.bindAndSwitchGoogleGames: 1 bound, 2 switched to a new account, 3 switched to
 * the old account; otherwise -600 cancel, -601 network, -603 unknown or the server's code.
 */
public interface GGBindAndSwitchCallback {

	void onCompleted(int code, String msg, GoogleGamesUserInfo info, ResponseLoginData data);
}
