/*
 * Puts action and method into the shared sorted map at construction, so they, later pairs and the
 * token are all signed together.
 */
package com.evrania.sdk.entity;

import android.content.Context;

import com.evrania.sdk.entity.request.RequestData;

/**
 * Description : 新sdk服务器(网关)的请求体: action + method + 公共参数 + 请求参数 (+ 登录token), 签名后url编码
 */
public class R2ServerRequestEntity extends RequestData {

    public R2ServerRequestEntity(Context ctx, String action, String method) {
        super(ctx);
        requestParamsMap.put("action", action);
        requestParamsMap.put("method", method);
    }

    public void addPostData(String key, String value) {
        // A repeated key, even a common one like gameid, replaces the earlier value.
        requestParamsMap.put(key, value);
    }

    public void setToken(String token) {
        requestParamsMap.put("token", token);
    }

    public String toRequestPostParameters() {
        return getParams();
    }
}
