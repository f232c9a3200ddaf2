/*
 * Login request data with three fill-in methods for token, third-party and email-password logins;
 * all write into one map, so calling two on one object merges their keys, with the later call
 * overwriting openid and opentype.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

/**
 * Description : 登录的请求数据: token登录, 三方uid登录(含游客), 或邮箱密码登录
 */
public class RequestLoginData extends RequestData {

    public RequestLoginData(Context ctx) {
        super(ctx);
    }

    public void initTokenLoginData(String token, String thirdPartyUid, String thirdPartyType) {
        requestParamsMap.put("token", token);
        requestParamsMap.put("openid", thirdPartyUid);
        requestParamsMap.put("opentype", thirdPartyType);
    }

    public void initThirdPartyUidLoginData(String thirdPartyUid, String thirdPartyType) {
        requestParamsMap.put("openid", thirdPartyUid);
        requestParamsMap.put("opentype", thirdPartyType);
    }

    public void initR2AccountLoginData(String email, String password) {
        requestParamsMap.put("email", email);
        requestParamsMap.put("password", password);
    }
}
