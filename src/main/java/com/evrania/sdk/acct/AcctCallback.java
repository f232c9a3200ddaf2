package com.evrania.sdk.acct;

/**
 * Result of the account screens; the codes are those of AcctConstants (RESPONSE_OK, OP_LOG_OUT,
 * OP_CANCELLED, BOUND_SUCCESS, SWITCH_TO_NEW_ACCOUNT, SWITCH_TO_OLD_ACCOUNT).
 */
public interface AcctCallback {

    void onCompleted(int code, String msg);
}
