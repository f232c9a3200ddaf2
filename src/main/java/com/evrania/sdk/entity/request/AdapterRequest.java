/*
 * Wraps a RequestData with a target URL and a request count so the network layer can send it;
 * every accessor forwards to the wrapped data or returns a constructor value.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

import com.evrania.sdk.network.NetworkRequestData;

/**
 * Description : 把RequestData适配成NetworkService发送的请求
 */
public class AdapterRequest extends NetworkRequestData {

    private final RequestData data;
    private final String url;
    private final int times;

    public AdapterRequest(RequestData data, String url, int times) {
        this.data = data;
        this.url = url;
        this.times = times;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getParams() {
        // Forwarding on each call means every send re-signs the data with a new timestamp.
        return data.getParams();
    }

    @Override
    public Context getCtx() {
        return data.getContext();
    }

    @Override
    public int getRequestTimes() {
        return times;
    }

    @Override
    public String getRepresentation() {
        return data.toString();
    }
}
