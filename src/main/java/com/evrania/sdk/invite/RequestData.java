package com.evrania.sdk.invite;

import com.evrania.sdk.network.NetworkRequestData;

/**
 * A request for invite.util.NetworkUtil: the same request as network.NetworkRequestData, under
 * the names NetworkUtil reads.
 */
public abstract class RequestData extends NetworkRequestData {

    public String getRequestMethod() {
        return getMethod();
    }

    public String getRequestUrl() {
        return getUrl();
    }

    public String getRequestParams() {
        return getParams();
    }
}
