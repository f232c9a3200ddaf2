/*
 * Immutable error code and message given to FbICallback.onError; the codes come from SignInService
 * or from R2FacebookApi's ERROR_ constants.
 */
package com.evrania.sdk.facebook.entity;

public class FbError {

    private final int code;
    private final String msg;

    public FbError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "FbError{code=" + code + ", msg=" + msg + "}";
    }
}
