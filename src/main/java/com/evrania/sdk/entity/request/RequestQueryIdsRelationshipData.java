/*
 * Query request between an SDK uid and third-party ids: muid, opentype and openid are added to the
 * common parameters, and a setter left uncalled leaves its key out of both the request and the
 * signature.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

/**
 * Description : 查询r2 uid和三方uid对应关系的请求数据
 */
public class RequestQueryIdsRelationshipData extends RequestData {

    public RequestQueryIdsRelationshipData(Context ctx) {
        super(ctx);
    }

    public void setR2Uid(String r2Uid) {
        requestParamsMap.put("muid", r2Uid);
    }

    public void setThirdPartyType(String thirdPartyType) {
        requestParamsMap.put("opentype", thirdPartyType);
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        requestParamsMap.put("openid", thirdPartyUserId);
    }
}
