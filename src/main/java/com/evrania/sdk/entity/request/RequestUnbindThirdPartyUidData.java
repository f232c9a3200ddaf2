/*
 * Unbind request: muid and opentype join the common parameters, and unlike the bind request no
 * openid key is set.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

/**
 * Description : 解除r2 uid上某类三方账号绑定的请求数据
 */
public class RequestUnbindThirdPartyUidData extends RequestData {

    public RequestUnbindThirdPartyUidData(Context ctx) {
        super(ctx);
    }

    public void setR2Uid(String r2Uid) {
        requestParamsMap.put("muid", r2Uid);
    }

    public void setThirdPartyType(String thirdPartyType) {
        requestParamsMap.put("opentype", thirdPartyType);
    }
}
