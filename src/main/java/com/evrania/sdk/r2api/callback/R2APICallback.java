package com.evrania.sdk.r2api.callback;

/**
 * Result of an R2SDKAPI call: code 200 (AcctConstants.RESPONSE_OK) is success; otherwise a
 * failure code (-600 cancel, -601 network, -603 unknown, -1 non-numeric) or the server's code.
 */
public interface R2APICallback<T> {

	void onCompleted(int code, String msg, T data);
}
