/*
 * Common parameters plus an activation flag.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

/**
 * Description : 设备激活的请求数据 (设备的激活标志; adjust激活只用公共参数)
 */
public class RequestDeviceActivationData extends RequestData {

    public RequestDeviceActivationData(Context ctx) {
        super(ctx);
    }

    /**
     * The value goes under activationflag; the common deviceid key comes from DeviceUtil.
     */
    public void setDeviceId(String activationFlag) {
        requestParamsMap.put("activationflag", activationFlag);
    }
}
