/*
 * Reply to role login or creation: passes the raw server text to ResponseBaseData and adds no
 * fields.
 */
package com.evrania.sdk.entity.response;

/**
 * Description : 角色登录/创建角色的响应 (code, message, data)
 */
public class ResponseGameLoginData extends ResponseBaseData {

    public ResponseGameLoginData(String originalServerResponseString) {
        super(originalServerResponseString);
    }
}
