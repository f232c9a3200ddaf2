/*
 * Reply to the web-login token request: passes the raw server text to ResponseBaseData and adds no
 * fields.
 */
package com.evrania.sdk.entity.response;

/**
 * Description : 网页登录token的响应 (code, message, data)
 */
public class ResponseWebLoginData extends ResponseBaseData {

    public ResponseWebLoginData(String originalServerResponseString) {
        super(originalServerResponseString);
    }
}
