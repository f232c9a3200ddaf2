/*
 * Collects the device, app and attribution fields shared by payment requests, signs them, and
 * serves them as the body of a POST with a request count of 1. Subclasses add their own fields in
 * buildRequestParams and supply getUrl. getParams then rebuilds the full map, adds an MD5 sign
 * over its values, caches the map in requestParamsMap and returns it URL-encoded.
 * getRepresentation reads that cached map, so it reflects the last getParams call.
 */
package com.evrania.sdk.google.iab.entity;

import android.content.Context;

import com.evrania.sdk.af.R2AF;
import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.PreferencesHelper;
import com.evrania.sdk.entity.RequestParamsMap;
import com.evrania.sdk.common.utils.MessageDigestHelper;
import com.evrania.sdk.google.iab.utils.R2IABUtil;
import com.evrania.sdk.network.NetworkRequestData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Google IAB支付请求原型类
 *
 */
public abstract class BaseRequest extends NetworkRequestData {

	public Context ctx;
	/**
	 * Holds the map from the last getParams call and is null from construction until then, so
	 * getRepresentation relies on getParams having run first.
	 */
	private RequestParamsMap requestParamsMap;
	
	private static final String _DEVICEID    = "deviceid";
	private static final String _GAMEID      = "gameid";
	private static final String _PLATFORM    = "platform";
	private static final String _ADREF       = "adref";
	private static final String _OS          = "os";
	private static final String _OSVERSION   = "osversion";
	private static final String _SDKVERSION  = "sdkversion";
	private static final String _APPVERSION  = "appversion";
	private static final String _BRAND 	     = "brand";
	private static final String _LANG 	     = "lang";
	private static final String _TIMESTAMP   = "timestamp";
	private static final String _AF_UNIQUE_DEVICE_ID = "af_uid";
	private static final String _AF_AD_SOURCE_INFO_ = "af_ad_source";
	private static final String _AJ_UNIQUE_DEVICE_ID = "aj_uid";

	public BaseRequest(Context context){
		this.ctx = context;
		this.requestParamsMap = null;
	}

	/**
	 * Subclasses call this first and then add their own keys on top. Each call reads device state
	 * again, so two calls can differ, at least in timestamp.
	 */
	protected RequestParamsMap buildRequestParams(){
		RequestParamsMap map = new RequestParamsMap();
		map.put(_DEVICEID    , R2IABUtil.getDeviceid(ctx));
		map.put("tz"         , DeviceUtil.getTimeZoneDisplayName());
		map.put("tzid"       , DeviceUtil.getTimeZoneID());
        map.put(_GAMEID      , MetadataHelper.getGameId(ctx));
        map.put(_PLATFORM    , R2IABUtil.getPlatform(ctx));
        map.put(_ADREF       , R2IABUtil.getAdref(ctx));
        map.put(_OS          , R2IABUtil.getOs());
		map.put(_OSVERSION   , R2IABUtil.getOsversion());
		map.put(_SDKVERSION  , "v9.2.4");
		map.put(_APPVERSION  , R2IABUtil.getAppversion(ctx));
		map.put(_BRAND       , R2IABUtil.getBrand());
		map.put(_LANG	   	 , R2IABUtil.getLang());

		// The three attribution ids below are added only when they are neither null nor empty. The
		// key set, and with it the signed string, therefore varies with what the R2AF,
		// stored-preference and R2AJ sources return.
		String appsFlyerUID = R2AF.getInstance().getAppsFlyerUID(ctx);
		if (appsFlyerUID != null &&
				!"".equalsIgnoreCase(appsFlyerUID)){
			map.put(_AF_UNIQUE_DEVICE_ID, appsFlyerUID);
		}

		String appsFlyerAdSourceInfo = PreferencesHelper.getAppsFlyerAdSourceInfo(ctx);
		if (appsFlyerAdSourceInfo != null &&
				!"".equalsIgnoreCase(appsFlyerAdSourceInfo)){
			map.put(_AF_AD_SOURCE_INFO_, appsFlyerAdSourceInfo);
		}

		String adid = R2AJ.getInstance().getAdid();
		if (adid != null &&
				!"".equalsIgnoreCase(adid)){
			map.put(_AJ_UNIQUE_DEVICE_ID, adid);
		}

		// Whole seconds since the epoch: 12,345 ms gives 12, which is sent as the string "12".
		long ut = System.currentTimeMillis()/1000;
		map.put(_TIMESTAMP   , "" + ut);
		return map;
	}

	/**
	 * 计算请求签名
	 */
	private void buildSign(){
		// The map is rebuilt on every sign, so each getParams call carries a fresh timestamp and
		// re-reads the subclass fields.
		this.requestParamsMap = this.buildRequestParams();
		StringBuffer sb = new StringBuffer();
		// Only the values are concatenated, without keys or separators, in the map's own key
		// iteration order. The array and list copies keep that order, so the receiver must join
		// the same fields in the same sequence for the sign to match. A null value appends the
		// text "null".
		String [] keyArray = new String[requestParamsMap.keySet().size()];
		keyArray = requestParamsMap.keySet().toArray(keyArray);
		List<String> keyList = new ArrayList<String>(Arrays.asList(keyArray));
		for(String key:keyList){ 
			sb.append(requestParamsMap.get(key));
		}
		// A fixed string is appended after the values before hashing, so the sign depends on it as
		// well as on the parameters.
		sb.append("SIGN_KEY_PLACEHOLDER");
		String sign = MessageDigestHelper.MD5_DIGEST_HEX(sb.toString());
		// The hex digest is forced to lower case so its case does not depend on the helper. It is
		// stored under "sign" only after hashing, so the sign is never part of its own input.
		sign = sign.toLowerCase();
		requestParamsMap.put("sign", sign);
	}



    @Override
	public String getParams() {
		// Signing must come before encoding, because buildSign replaces requestParamsMap and the
		// encoded body must include the sign key.
		this.buildSign();
		return this.requestParamsMap.getURLEncodeRepresentation();
	}

    @Override
	public String getRepresentation(){
		return this.requestParamsMap.toString();
	}


    @Override
    public Context getCtx() {
        return ctx;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getRequestTimes() {
        return 1;
    }
}
