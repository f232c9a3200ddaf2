/*
 * Snapshots device and app details from DeviceUtil once, at construction, into public final
 * fields; nothing refreshes them, so a changed language or time zone needs a new instance.
 * toString prints all six for logs.
 */
package com.evrania.sdk.entity;

import android.content.Context;

import com.evrania.sdk.common.utils.DeviceUtil;

/**
 * Description : 设备信息
 */
public class DeviceInfo {

    public final String deviceId;
    public final String model;
    public final String osVersion;
    public final String appVersion;
    public final String language;
    public final String timeZoneId;

    public DeviceInfo(Context context) {
        // The id, app version and language are read through the Context; the other three values
        // need none.
        deviceId = DeviceUtil.getDeviceid(context);
        model = DeviceUtil.getPhoneModel();
        osVersion = DeviceUtil.getOSVersion();
        appVersion = DeviceUtil.getAppVersionName(context);
        language = DeviceUtil.getLocaleLanguage(context);
        timeZoneId = DeviceUtil.getTimeZoneID();
    }

    @Override
    public String toString() {
        return "DeviceInfo{deviceId=" + deviceId + ", model=" + model + ", osVersion=" + osVersion
                + ", appVersion=" + appVersion + ", language=" + language + ", timeZoneId=" + timeZoneId + "}";
    }
}
