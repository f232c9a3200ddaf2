/*
 * Builds the parameter map for pay requests and signs it on demand. The constructor fills the
 * device, app and game fields that every pay request shares. Subclasses add their own fields in
 * buildRequestParams, which runs only when getParams calls sign. sign then stamps the current time
 * in seconds, digests all values joined with the key, and stores the result under "sign" before
 * the map is URL-encoded. Because of this order, getRepresentation shows subclass fields, the
 * timestamp and the sign only after getParams has run at least once.
 */
package com.evrania.sdk.entity.request.pay;

import android.content.Context;

import com.evrania.sdk.af.R2AF;
import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MessageDigestHelper;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.PreferencesHelper;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.RequestParamsMap;
import com.evrania.sdk.network.NetworkRequestData;

public abstract class PayBaseRequest extends NetworkRequestData {
    /**
     * Public and shared with subclasses, which write into it from buildRequestParams; sign reads
     * every entry, so anything put here before signing becomes part of the digest.
     */
    public RequestParamsMap requestParamsMap;
    public Context mContext ;

    private static final String _GAMEID = "gameid";
    private static final String _PLATFORM = "platform";
    private static final String _SDKVERSION = "sdkversion";
    private static final String _TIMESTAMP = "timestamp";
    private static final String _DEVICEID = "deviceid";
    private static final String _LANG = "lang";
    private static final String _OS = "os";

    private static final String _BRAND = "brand";
    private static final String _OSVERSION = "osversion";
    private static final String _APPVERSION = "appversion";

    private static final String _ADREF = "adref";

    private static final String _AF_UNIQUE_DEVICE_ID = "af_uid";

    /**
     * 广告跟踪数据
     *
     * */
    private static final String _AF_AD_SOURCE_INFO_ =  "af_ad_source";

    private static final String _AJ_UNIQUE_DEVICE_ID = "aj_uid";

    /**
     * Fills only the fields common to all pay requests; subclass fields are still unset here,
     * since a subclass assigns them only after this constructor returns.
     */
    public PayBaseRequest(Context ctx) {
        mContext = ctx;
        requestParamsMap = new RequestParamsMap();
        requestParamsMap.put(_GAMEID, MetadataHelper.getGameId(mContext));
        requestParamsMap.put(_PLATFORM,MetadataHelper.getOpPlatform(mContext));
        requestParamsMap.put(_SDKVERSION,"v9.2.4");
        requestParamsMap.put(_OS, "android");
        requestParamsMap.put(_DEVICEID,DeviceUtil.getDeviceid(mContext));
        requestParamsMap.put("tz",DeviceUtil.getTimeZoneDisplayName());
        requestParamsMap.put("tzid",DeviceUtil.getTimeZoneID());
        requestParamsMap.put(_BRAND,DeviceUtil.getPhoneModel());
        requestParamsMap.put(_OSVERSION,DeviceUtil.getOSVersion());
        requestParamsMap.put(_APPVERSION,DeviceUtil.getAppVersionName(mContext));
        requestParamsMap.put(_LANG,DeviceUtil.getLocaleLanguage(mContext));

        /**
         * 投放广告来源信息
         *
         * */
        String adRef = SharedPreferenceUtil.getAdRef(mContext);
        // Put even when no ad reference is stored, unlike the three optional ids below, which are
        // left out when null or empty.
        requestParamsMap.put(_ADREF,adRef);


        /**
         * Appsflyer设备唯一id参数
         *
         * */
        String appsFlyerUid = R2AF.getInstance().getAppsFlyerUID(mContext);
        // Skipped for null or "", so the key is absent rather than blank; equalsIgnoreCase against
        // "" matches only the empty string.
        if(appsFlyerUid!=null && !"".equalsIgnoreCase(appsFlyerUid)) {
            requestParamsMap.put(_AF_UNIQUE_DEVICE_ID, appsFlyerUid);
        }

        /**
         * 获取Appsflyer的广告投放信息
         * */
        String afAdSourceInfo = PreferencesHelper.getAppsFlyerAdSourceInfo(mContext);
        if(afAdSourceInfo!=null && !"".equalsIgnoreCase(afAdSourceInfo)){
            requestParamsMap.put(_AF_AD_SOURCE_INFO_,afAdSourceInfo);
        }

        /**
         * R2AJ的adid参数
         *
         * */
        String adjustUid = R2AJ.getInstance().getAdid();
        if(adjustUid!=null && !"".equalsIgnoreCase(adjustUid)){
            requestParamsMap.put(_AJ_UNIQUE_DEVICE_ID,adjustUid);
        }

    }

    private static final String _SIGN_KEY = "YOUR_SIGN_KEY";
    /**
     * 对发送请求的url参数签名
     */
    private void sign(){
        // Must come first so subclass fields are in the map, and therefore in the digest, before
        // the values are joined.
        buildRequestParams();

        // Whole seconds: 12,345 ms since the epoch become "12". It is set before joining, so it is
        // signed, and it is refreshed on each call.
        requestParamsMap.put(_TIMESTAMP, "" + (System.currentTimeMillis()/1000));
        //concatenate all param values without separators
        StringBuilder vDataEntityValues = new StringBuilder();
        // Joins values only, in the map's own key order; the keys themselves do not enter the
        // digest.
        for(String key : requestParamsMap.keySet()){
            String value = requestParamsMap.get(key);
            vDataEntityValues.append(value);
        }
        String vDataEntityValuesStr = vDataEntityValues.toString();
        // The key is appended after all values, and the hex digest is lowercased before it is
        // stored.
        String sign = MessageDigestHelper.MD5_DIGEST_HEX(vDataEntityValuesStr + _SIGN_KEY).toLowerCase();
        requestParamsMap.put("sign", sign);
    }

    @Override
    public String getParams() {
        // Each call runs buildRequestParams and sign again, so each call puts a new timestamp and
        // signature into the map.
        sign();
        return requestParamsMap.getURLEncodeRepresentation();
    }

    @Override
    public String getRepresentation() {
        return requestParamsMap.toString();
    }

    @Override
    public Context getCtx() {
        return mContext;
    }

    /**
     * build the specific request params map
     */
    protected abstract void buildRequestParams();
}
