/*
 * Request parameters that add the given uid to the inherited parameter map under the key "muid".
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

/**
 * Description : 网页登录token的请求数据
 */
public class RequestWebLoginData extends RequestData {

    public RequestWebLoginData(Context ctx) {
        super(ctx);
    }

    public void setR2Uid(String r2Uid) {
        requestParamsMap.put("muid", r2Uid);
    }
}
