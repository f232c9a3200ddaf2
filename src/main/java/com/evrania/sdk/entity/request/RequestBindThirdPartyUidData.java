/*
 * Adds muid, openid and opentype to the common parameters for binding a third-party account; each
 * setter overwrites its key, and null is sent as an empty string.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

/**
 * Description : 三方uid绑定到r2 uid的请求数据
 */
public class RequestBindThirdPartyUidData extends RequestData {

    public RequestBindThirdPartyUidData(Context ctx) {
        super(ctx);
    }

    public void setR2Uid(String r2Uid) {
        requestParamsMap.put("muid", r2Uid);
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        requestParamsMap.put("openid", thirdPartyUserId);
    }

    public void setThirdPartyType(String thirdPartyType) {
        requestParamsMap.put("opentype", thirdPartyType);
    }
}
