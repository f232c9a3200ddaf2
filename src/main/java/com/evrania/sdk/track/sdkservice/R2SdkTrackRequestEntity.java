/*
 * Builds the signed JSON envelope for one tracking event. The constructors capture the context,
 * event type, extra fields and an optional event id. Exactly one of the two init methods then
 * produces {appId, data:{data:{fields}, event_id, type:"event"}, timestamp, sign}. initPostDatas
 * adds full device, channel, platform, ad-id and logged-in role details and signs with the static
 * APPID and SECRET_KEY. initCpPostData sends fewer device fields, signs with app id and key read
 * from manifest metadata, and returns "" when either is missing. Both use getSign, which takes an
 * MD5 over appId, the data JSON and the timestamp, followed by the key.
 */
package com.evrania.sdk.track.sdkservice;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.af.R2AF;
import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MessageDigestHelper;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.R2GameRoleInfo;
import com.evrania.sdk.entity.RequestParamsMap;
import com.evrania.sdk.r2api.R2SDKAPI;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class R2SdkTrackRequestEntity {
  /**
   * Public, mutable static values. initPostDatas uses them as the appId and signing key for SDK
   * events. CP events read their own values from metadata instead.
   */
  public static String APPID = "YOUR_TRACK_APP_ID";

   public static String SECRET_KEY = "YOUR_TRACK_SECRET_KEY";

   public  Context mContext;
   private String mEventType;
   /**
    * These start empty and are filled from the current role info in initPostDatas. A field that is
    * still empty is left out of the payload.
    */
   private String mUserId = "";
   private String mRoleId = "";
   private String mServerId = "";

   /**
    * Set only by the four-argument constructor and read only by initCpPostData. When empty, a
    * generated event id is used.
    */
   private String mEventId = "";

   /**
    * Extra event fields. They are merged after the base fields, so a key such as event_type or os
    * given here replaces the default value.
    */
   private HashMap<String, String> mHashMap;

   private R2GameRoleInfo mRoleInfo;

    /* 上报接口字段缩写解释
     * game_id:游戏id
     * event_type:事件关键词
     * os:操作系统
     * brand:手机的型号
     * sdk_version:SDK版本
     * version:系统版本
     * device_id:设备ID
     * adid:平台相关ID
     * mac:手机的mac地址
     * androidid:安卓的id
     * user_id: 平台相关的用户ID
     *
     */
    private static final String _GAMEID = "game_id";
    private static final String _EVENT_TYPE = "event_type";
    private static final String _OS = "os";
    private static final String _BRAND = "brand";
    private static final String _SDKVERSION = "sdk_version";
    private static final String _DEVICEID = "device_id";
    private static final String _ADID = "adid";
    private static final String _PLATFORM = "platform";
    private static final String _CHANNEL = "channel";
    private static final String _VERSION = "version";
    private static final String _GPS_ADID = "gps_adid";
    private static final String _MAC = "mac";
    private static final String _ANDROIDID = "androidid";
    private static final String _IDFA = "idfa";


    public R2SdkTrackRequestEntity(Context context, String eventType, HashMap<String, String> hashMap) {
        this.mContext = context;
        this.mEventType = eventType;
        this.mHashMap = hashMap;
    }

    /**
     * Constructor used for CP events. Passing an empty eventid means initCpPostData generates one.
     */
    public R2SdkTrackRequestEntity(Context context, String eventType, HashMap<String, String> hashMap, String eventid) {
        this.mContext = context;
        this.mEventType = eventType;
        this.mHashMap = hashMap;
        this.mEventId = eventid;
    }

    public String initPostDatas() {
        // The role fields are overwritten only when role info exists. Otherwise they keep their
        // earlier values, which are empty on a new entity.
        mRoleInfo = R2SDKAPI.getInstance().getR2GameRoleInfo();
        if (null != mRoleInfo) {
            mUserId = mRoleInfo.getR2Uid();
            mRoleId = mRoleInfo.getRoleId();
            mServerId = mRoleInfo.getServerId();
        }
        JSONObject postData = new JSONObject();
        try {
            postData.put("appId", APPID);
            JSONObject data = new JSONObject();
            //纯数据打点
            RequestParamsMap dataMap = new RequestParamsMap();
            dataMap.put(_EVENT_TYPE, mEventType);//事件类型
            dataMap.put(_DEVICEID, DeviceUtil.getDeviceid(mContext));//设备ID
            dataMap.put(_OS, "android");//操作系统
            dataMap.put(_BRAND, DeviceUtil.getPhoneModel());//手机型号
            dataMap.put(_CHANNEL, MetadataHelper.getChannelId(mContext));//渠道ID
            dataMap.put(_SDKVERSION, "v9.2.4"); //SDK版本
            dataMap.put(_VERSION, DeviceUtil.getOSVersion()); //系统版本
            String platform = MetadataHelper.getOpPlatform(mContext);
            // The platform falls back to "evrania" when the manifest gives no operating platform.
            if (TextUtils.isEmpty(platform)) {
                dataMap.put(_PLATFORM, "evrania");//平台
            } else {
                dataMap.put(_PLATFORM, platform);//平台
            }
            dataMap.put(_GAMEID, MetadataHelper.getGameId(mContext));//游戏ID
            // The ad id may be an empty string. getAdId never returns null and swallows any error.
            dataMap.put(_ADID, getAdId());  // AppsFlyer ID 或 Adjust ID
            dataMap.put(_GPS_ADID, R2SDKAPI.getInstance().getGpAdId()); //GPS 广告主标识
            dataMap.put(_MAC, "");//Mac地址
            dataMap.put(_ANDROIDID, DeviceUtil.getAndroidId(mContext)); //安卓ID
            dataMap.put(_IDFA, "");  //无需填写
            // putAll runs after every default, so caller keys win. user_id, role_id and server_id
            // are added afterwards and replace caller entries only when they are non-empty.
            if (null != mHashMap && mHashMap.size() > 0) {
                dataMap.putAll(mHashMap);
            }

            if (!TextUtils.isEmpty(mUserId)) {
                dataMap.put("user_id", mUserId); //平台用户ID
            }
            if (!TextUtils.isEmpty(mRoleId)) {
                dataMap.put("role_id", mRoleId); //平台角色ID
            }
            if (!TextUtils.isEmpty(mServerId)) {
                dataMap.put("server_id", mServerId); //服务器ID
            }

            //此处时间默认为当前时间，事件统一为秒级别，请不要转成毫秒级别
            String timeStamp = "" + System.currentTimeMillis() / 1000;
            // The one seconds-level timeStamp is shared by the event_id, the outer timestamp and
            // the signature, so all three agree.
            data.put("data", new JSONObject(dataMap));
            data.put("event_id", getEventId(mEventType, timeStamp)); //格式: eventType_deviceID_timestamp_Random
            data.put("type", "event"); //服务类型
            postData.put("data", data);
            // The sign is computed from the same data object placed in the envelope and the same
            // timeStamp string.
            postData.put("timestamp", timeStamp);
            //签名规则：appId=appid&data=data&timestamp=timestamp 再拼接key，MD5后转为小写
            postData.put("sign", getSign(APPID, SECRET_KEY, data, timeStamp));
        } catch (JSONException e) {
            // On a JSON error, whatever fields were already added are still returned, and the sign
            // may be absent.
            e.printStackTrace();
        }

        return postData.toString();
    }


    /**
     * CP variant with only event_type, device_id, os and brand as base fields, plus the caller
     * map. Role, channel, platform and ad ids are not added.
     */
    public String initCpPostData() {
        String appId = MetadataHelper.getMetadataAsStringByName(mContext, "R2_TRACK_APPID");
        String secretKey = MetadataHelper.getMetadataAsStringByName(mContext, "R2_TRACK_SECRET_KEY");

        // An empty return tells R2SdkTrackApi.startTrack to skip the post.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)) {
            R2Logger.e("R2_TRACK_APPID or R2_TRACK_APPID is null !");
            return "";
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put("appId", appId);
            JSONObject data = new JSONObject();
            //纯数据打点
            RequestParamsMap dataMap = new RequestParamsMap();
            dataMap.put(_EVENT_TYPE, mEventType);//事件类型
            dataMap.put(_DEVICEID, DeviceUtil.getDeviceid(mContext));//设备ID
            dataMap.put(_OS, "android");//操作系统
            dataMap.put(_BRAND, DeviceUtil.getPhoneModel());//手机型号

            if (null != mHashMap && mHashMap.size() > 0) {
                dataMap.putAll(mHashMap);
            }

            //此处时间默认为当前时间，事件统一为秒级别，请不要转成毫秒级别
            String timeStamp = "" +System.currentTimeMillis() / 1000;
            data.put("data", new JSONObject(dataMap));
            // A caller-supplied event id is used as is. Otherwise the id has the same generated
            // format as for SDK events.
            if (TextUtils.isEmpty(mEventId)) {
                data.put("event_id", getEventId(mEventType, timeStamp)); //格式: eventType_deviceID_timestamp_Random
            } else {
                data.put("event_id", mEventId);
            }
            data.put("type", "event"); //服务类型
            postData.put("data", data);
            postData.put("timestamp", timeStamp);
            //签名规则：appId=appid&data=data&timestamp=timestamp 再拼接key，MD5后转为小写
            postData.put("sign", getSign(appId, secretKey, data, timeStamp));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postData.toString();
    }

    /**
     * The getAppsFlyerUID value is preferred. The R2AJ getAdid value is used only when the first
     * is empty. When both are empty, or either call throws, the result is "".
     */
    private String getAdId() {
        String adid = "";
        try {
            String appsflyerUID = R2AF.getInstance().getAppsFlyerUID(mContext);
            String adjustUID = R2AJ.getInstance().getAdid();
            if (!TextUtils.isEmpty(appsflyerUID)) {
                adid = appsflyerUID;
            } else if (!TextUtils.isEmpty(adjustUID)) {
                adid = adjustUID;
            } else {
                adid = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adid;
    }

    /**
     * Example: event type "logout", device id "D", timestamp "100" and random 4821 give
     * "logout_D_100_4821".
     */
    private String getEventId(String eventType, String timeStamp) {
        return eventType +"_"+ DeviceUtil.getDeviceid(mContext) +"_"+ timeStamp +"_"+ getRandom();
    }


    /**
     * 获取签名算法
     *
     * @param appid         应用ID
     * @param key           签名密钥
     * @param data       post请求中的data
     * @param timestamp     时间戳
     * @return 小写的MD5签名
     */
    public String getSign(String appid, String key, JSONObject data, String timestamp) {
        //签名规则：appId=appid&data=data&timestamp=timestamp{key}
        String params;
        // The hashed string is appId=A&data=<data JSON>&timestamp=T, followed directly by the key
        // and then MD5 hex in lower case. data is not URL-encoded here, while timestamp passes
        // through buildParam and is left out if empty.
        params = "appId=" + appid;
        // data.toString() is inserted raw, without URL-encoding, so quotes and braces are hashed
        // exactly as serialized.
        params += "&data=" + data.toString(); //拼接data参数
        // A seconds timestamp is all digits, so URL-encoding leaves it unchanged. Example: appid
        // "A", data {"type":"event"}, timestamp "100" and key "K" hash
        // appId=A&data={"type":"event"}&timestamp=100K.
        params += buildParam("timestamp", timestamp);
        String sign = params + key;
        // The hex digest is forced to lower case whatever case MessageDigestHelper returns.
        sign = MessageDigestHelper.MD5_DIGEST_HEX(sign).toLowerCase();
        return sign;
    }

    /**
     * Returns "&key=value" with a UTF-8 URL-encoded value. It returns "" for an empty key or
     * value, or when encoding throws.
     */
    private String buildParam(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) return "";
        String param = "";
        try {
            param = "&" + key + "=" + URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    //1000 到 9999 之间的随机数
    private int getRandom() {
        // Math.random() is in [0,1), so the result is in [1000, 10000) before the cast. For
        // example 0.5 gives 5500, and 0.99999 gives 9999.91, which truncates to 9999.
        return (int) (Math.random() * 9000.0 + 1000.0);
    }
}
