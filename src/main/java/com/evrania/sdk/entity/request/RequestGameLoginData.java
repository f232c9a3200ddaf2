/*
 * Role login or creation request: muid plus the role's id, name, level, server id and ext on top
 * of the common parameters.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

/**
 * Description : 角色登录/创建角色的请求数据
 */
public class RequestGameLoginData extends RequestData {

    public RequestGameLoginData(Context ctx) {
        super(ctx);
    }

    public void setR2Uid(String r2Uid) {
        requestParamsMap.put("muid", r2Uid);
    }

    public void initGameLoginData(String roleId, String roleName, String roleLevel, String serverId, String ext) {
        // Null arguments are sent as empty strings, so every role key is present once this runs.
        requestParamsMap.put("roleid", roleId);
        requestParamsMap.put("rolename", roleName);
        requestParamsMap.put("rolelevel", roleLevel);
        requestParamsMap.put("serverid", serverId);
        requestParamsMap.put("ext", ext);
    }
}
