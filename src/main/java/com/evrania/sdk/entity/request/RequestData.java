/*
 * Base of the SDK server requests: the constructor fills the shared sorted map with game, device,
 * locale and attribution values, subclasses add their own keys, and getParams signs and encodes
 * the whole map. Because getParams writes timestamp and sign back into the map, it can be called
 * again and again, and toString shows the last signed state.
 */
package com.evrania.sdk.entity.request;

import android.content.Context;

import com.evrania.sdk.af.R2AF;
import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MessageDigestHelper;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.PreferencesHelper;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.RequestParamsMap;

/**
 * Description : sdk服务器请求数据的基类: 公共参数 + 各请求的参数, 发送前签名并url编码
 * (与PayBaseRequest相同的公共参数和签名方式)
 */
public abstract class RequestData {

    private static final String _SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String _SIGN = "sign";

    protected Context mContext;
    protected RequestParamsMap requestParamsMap = new RequestParamsMap();

    public RequestData(Context ctx) {
        mContext = ctx;
        requestParamsMap.put("gameid", MetadataHelper.getGameId(ctx));
        requestParamsMap.put("platform", MetadataHelper.getOpPlatform(ctx));
        requestParamsMap.put("sdkversion", "v9.2.4");
        requestParamsMap.put("os", "android");
        requestParamsMap.put("deviceid", DeviceUtil.getDeviceid(ctx));
        requestParamsMap.put("tz", DeviceUtil.getTimeZoneDisplayName());
        requestParamsMap.put("tzid", DeviceUtil.getTimeZoneID());
        requestParamsMap.put("brand", DeviceUtil.getPhoneModel());
        requestParamsMap.put("osversion", DeviceUtil.getOSVersion());
        requestParamsMap.put("appversion", DeviceUtil.getAppVersionName(ctx));
        requestParamsMap.put("lang", DeviceUtil.getLocaleLanguage(ctx));
        requestParamsMap.put("adref", SharedPreferenceUtil.getAdRef(ctx));
        // Attribution ids are added only when present, so a missing one leaves no key and no empty
        // value in the signature.
        putIfNotEmpty("af_uid", R2AF.getInstance().getAppsFlyerUID(ctx));
        putIfNotEmpty("af_ad_source", PreferencesHelper.getAppsFlyerAdSourceInfo(ctx));
        putIfNotEmpty("aj_uid", R2AJ.getInstance().getAdid());
    }

    private void putIfNotEmpty(String key, String value) {
        if (value != null && !"".equals(value)) {
            requestParamsMap.put(key, value);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 签名(每次发送都重新签名, 不包含上一次的sign)并url编码
     */
    public String getParams() {
        requestParamsMap.remove(_SIGN);
        // Seconds since the epoch; since it changes between calls, the signatures differ too.
        requestParamsMap.put("timestamp", "" + (System.currentTimeMillis() / 1000));
        StringBuilder values = new StringBuilder();
        // Values are joined in key order with no separators and without keys; a map holding only
        // gameid=7, os=android and timestamp=T gives "7androidT" before the sign key is appended.
        for (String value : requestParamsMap.values()) {
            values.append(value);
        }
        // The sign is added after hashing, so it is never part of its own input; the hex MD5 is
        // lower-cased before sending.
        requestParamsMap.put(_SIGN, MessageDigestHelper.MD5_DIGEST_HEX(values + _SIGN_KEY).toLowerCase());
        return requestParamsMap.getURLEncodeRepresentation();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + requestParamsMap;
    }
}
