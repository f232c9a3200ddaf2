/*
 * Holds the result of one request, built only through four static factories; the private fields
 * have no setters. initSuccessResponse is the only factory that sets success to true. Callers
 * should test isSuccess before using getBody, because the failure cases carry an empty or null
 * body and explain themselves only through toString.
 */
package com.evrania.sdk.invite.util;

/**
 * Outcome of a NetworkUtil request: the body of an HTTP 200 answer, or why there is none.
 */
public class NetworkResponse {

    private boolean success;
    private int httpCode;
    private String body;
    private String errorMsg;

    private NetworkResponse(boolean success, int httpCode, String body, String errorMsg) {
        this.success = success;
        this.httpCode = httpCode;
        this.body = body;
        this.errorMsg = errorMsg;
    }

    public static NetworkResponse initSuccessResponse(String body) {
        return new NetworkResponse(true, 200, body, null);
    }

    public static NetworkResponse initNullResponse() {
        // This factory reports status 200 with an empty body but success false, so a caller that
        // checks only isSuccess treats an empty answer as a failure.
        return new NetworkResponse(false, 200, "", "empty response");
    }

    public static NetworkResponse initHttpResponseCodeError(int httpCode) {
        return new NetworkResponse(false, httpCode, null, "http response code " + httpCode);
    }

    public static NetworkResponse initException(String msg) {
        // -1 marks that no HTTP status was obtained at all.
        return new NetworkResponse(false, -1, null, "exception: " + msg);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "NetworkResponse{success=" + success + ", httpCode=" + httpCode
                + ", body=" + body + ", errorMsg=" + errorMsg + "}";
    }
}
