/*
 * Code and message of a Play Games sign-in error. The fields are public and writable, and the
 * getters read them, so a change to either field shows in both.
 */
package com.evrania.sdk.google.games.entity;

/**
 * Callers read both the getters and the public fields.
 */
public class GoogleGamesError {

    public int code;
    public String msg;

    public GoogleGamesError(int code, String msg) {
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
        return "GoogleGamesError{code=" + code + ", msg=" + msg + "}";
    }
}
