/*
 * Role list request: the common parameters plus the user id under muid.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

/**
 * Description : 角色列表的请求数据
 */
public class RequestRoleListData extends RequestData {

    public RequestRoleListData(Context ctx) {
        super(ctx);
    }

    public void setR2Uid(String r2Uid) {
        requestParamsMap.put("muid", r2Uid);
    }
}
