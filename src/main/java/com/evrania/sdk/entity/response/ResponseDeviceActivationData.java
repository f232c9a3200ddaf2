/*
 * Reply to device activation: passes the raw server text to ResponseBaseData unchanged and adds no
 * fields.
 */
package com.evrania.sdk.entity.response;

/**
 * Description : 设备激活的响应 (code, message, data)
 */
public class ResponseDeviceActivationData extends ResponseBaseData {

    public ResponseDeviceActivationData(String originalServerResponseString) {
        super(originalServerResponseString);
    }
}
