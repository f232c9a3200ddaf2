/*
 * Sends analytics events for SDK actions such as init, login, payment, order, HTTP failure and
 * delay, plus caller-defined events. Each track method puts the event fields in a map, has
 * R2SdkTrackRequestEntity turn them into signed JSON, and calls startTrack, which posts a form
 * body to the track URL. If that fails, the same body goes to the track IP endpoint. If that also
 * fails, the event is stored in shared preferences and the polling service is started. The
 * firebaseIsUsed and isRunning flags are shared state: only trackSdkInit turns on the Firebase
 * mirror, and isRunning keeps the polling service from being started again while stored events
 * remain.
 */
package com.evrania.sdk.track.sdkservice;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrania.sdk.aj.R2Firebase;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.AppUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.RequestParamsMap;
import com.evrania.sdk.track.R2TrackApi;
import com.evrania.sdk.track.TrackEvent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class R2SdkTrackApi {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile R2SdkTrackApi instance;
    /**
     * Only trackSdkInit sets this, and nothing clears it. Events tracked before trackSdkInit, or
     * when Firebase Analytics is not in use, are never mirrored to Firebase.
     */
    private boolean firebaseIsUsed = false;
    /**
     * Set to true when the polling service is started, from startTrack's path or from the IP
     * failure callback. initPollingService sets it back to false once both stored-event preference
     * files are empty, so a later failure can start polling again.
     */
    private boolean isRunning = false;

    /**
     * Lazily creates the one shared instance. The second null check inside the lock stops two
     * racing threads from each building an instance.
     */
    public static R2SdkTrackApi getInstance() {
        if (instance == null) {
            synchronized (R2SdkTrackApi.class) {
                if (instance == null) {
                    instance = new R2SdkTrackApi();
                }
            }
        }
        return instance;
    }

    /**
     * These values are sent as the event_type field and are also used as the Firebase event name.
     */
    private static final String _BEFORE_LOGIN = "before_login";
    private static final String _LOGIN_FAIL = "login_fail";
    private static final String _LOGOUT = "logout";
    private static final String _BEFORE_PAY = "before_pay";
    private static final String _AFTER_ORDER = "after_order";
    private static final String _THIRD_LOGIN_FAIL = "third_login_fail";
    private static final String _THIRD_PAY = "third_pay";
    private static final String _CHECK_PRODUCT = "check_product";
    private static final String _CONSUME_ORDER = "consume_order";

    private static final String _DELAY = "delay";
    private static final String _HTTP_FAIL = "http_fail";
    private static final String _INIT_SDK = "init_sdk";

    public static final String SUCCESS = "success";
    /**
     * Preference keys holding the JSON list of events that failed on both endpoints. SDK events
     * and CP events are kept apart so each list has its own cap of 10 entries.
     */
    public static final String R2_IP_TRACK_FILE = "r2_ip_track_file";
    public static final String R2_IP_CP_TRACK_FILE = "r2_ip_cp_track_file";
    /**
     * Every Firebase bundle starts with a "time" entry. A map key named "time" in
     * getParamsAsBundle would replace it, because putString overwrites.
     */
    private Bundle BaseBundle() {
        Bundle params = new Bundle();
        params.putString("time", AppUtil.getCurrentTime());
        return params;
    }

    //sdk初始化
    public void trackSdkInit(Application application) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The application context is used both for building the payload and for the request.
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(application.getApplicationContext(), _INIT_SDK, map);
        startTrack(application.getApplicationContext(), r2SdkTrackRequestEntity.initPostDatas(), false);
        // This is the only place firebaseIsUsed is switched on. The init event itself is mirrored
        // only when the check passes here.
        if (R2Firebase.getInstance().isFirebaseAnalyticsUsed()) {
            this.firebaseIsUsed = true;
            R2Firebase.getInstance().logEvent(application, _INIT_SDK, getParamsAsBundle(map));
        }
    }

  //登录前
    public void trackBeforeThirdLogin(Context context, String eventValue) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("login_type", eventValue);
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, _BEFORE_LOGIN, map);
        // isCpEvent is false, so if both endpoints fail the event goes to the SDK preference list,
        // not the CP one.
        startTrack(context, r2SdkTrackRequestEntity.initPostDatas(), false);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, _BEFORE_LOGIN, getParamsAsBundle(map));
        }
    }
   //登陆错误
    public void trackThirdLoginFail(Context context, String reason, String loginType) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("reason", reason);
        map.put("login_type", loginType);
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, _THIRD_LOGIN_FAIL, map);
        startTrack(context, r2SdkTrackRequestEntity.initPostDatas(), false);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, _THIRD_LOGIN_FAIL, getParamsAsBundle(map));
        }
    }

    //登出接口
    public void trackLogout(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, _LOGOUT, map);
        startTrack(context, r2SdkTrackRequestEntity.initPostDatas(), false);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, _LOGOUT, getParamsAsBundle(map));
        }
    }

    //支付前
    public void trackBeforePay(Context context,  String productId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The fields from the map are merged into the payload's data object after the device
        // fields, so keys such as product_id sit beside event_type.
        map.put("product_id", productId);
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, _BEFORE_PAY, map);
        startTrack(context, r2SdkTrackRequestEntity.initPostDatas(), false);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, _BEFORE_PAY, getParamsAsBundle(map));
        }
    }

    //创建订单后
    public void trackAfterOrder(Context context,  String productId, String orderId, String reason) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product_id", productId);
        map.put("order_id", orderId);
        map.put("reason", reason);
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, _AFTER_ORDER, map);
        startTrack(context, r2SdkTrackRequestEntity.initPostDatas(), false);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, _AFTER_ORDER, getParamsAsBundle(map));
        }
    }

    //第三方支付
    public void trackThirdPayFinish(Context context, String productId, String orderId, String tradeNo, String reason) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product_id", productId);
        map.put("order_id", orderId);
        map.put("transaction_id", tradeNo);
        map.put("reason", reason);
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, _THIRD_PAY, map);
        startTrack(context, r2SdkTrackRequestEntity.initPostDatas(), false);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, _THIRD_PAY, getParamsAsBundle(map));
        }
    }

    //验证接口
    public void trackCheckProduct(Context context, String productId, String reason) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product_id", productId);
        map.put("reason", reason);
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, _CHECK_PRODUCT, map);
        startTrack(context, r2SdkTrackRequestEntity.initPostDatas(), false);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, _CHECK_PRODUCT, getParamsAsBundle(map));
        }
    }

    //消耗订单
    public void trackConsumeProduct(Context context, String productId, String orderId, String tradeNo, String reason) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("product_id", productId);
        map.put("order_id", orderId);
        map.put("transaction_id", tradeNo);
        map.put("reason", reason);
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, _CONSUME_ORDER, map);
        startTrack(context, r2SdkTrackRequestEntity.initPostDatas(), false);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, _CONSUME_ORDER, getParamsAsBundle(map));
        }
    }

    /**
     * CP自定义打点事件统一入口
     * @param context 当前上下文
     * @param eventType 事件类型
     * @param map 自定义事件中的一些参数
     * @param eventid  事件ID   不填默认为  eventType- deviceID - timestamp - Random
     */
    public void trackCPEvent(Context context, String eventType, HashMap<String, String> map, String eventid) {
        // eventid may be empty; the entity then builds one as eventType_deviceId_timestamp_random.
        // initCpPostData returns an empty string when the manifest track app id or key is missing.
        // startTrack then posts nothing, but Firebase still gets the event below.
        final R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, eventType, map, eventid);
        // isCpEvent is true, so a double failure stores this event under R2_IP_CP_TRACK_FILE.
        startTrack(context, r2SdkTrackRequestEntity.initCpPostData(), true);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, eventType, getParamsAsBundle(map));
        }
    }



    /**
     * 融合后自定义中间层事件
     * @param context 当前上下文
     * @param trackEvent 自定义中间层对象
     * @param isPayEvent  是否属于支付事件
     */
    public void trackFusionEvent(Context context, TrackEvent trackEvent, boolean isPayEvent ) {
        // Fusion events skip this class's HTTP path entirely and are handed to R2TrackApi, split
        // into payment and custom events.
        if (isPayEvent) {
            R2TrackApi.getInstance().trackPay(context,trackEvent);
        } else {
            R2TrackApi.getInstance().trackCustomEvent(context,trackEvent);
        }
    }



    //登陆失败
    public void trackLoginFail(Context context, String reason, String loginType) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("reason", reason);
        map.put("login_type", loginType);
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, _LOGIN_FAIL, map);
        startTrack(context, r2SdkTrackRequestEntity.initPostDatas(), false);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, _LOGIN_FAIL, getParamsAsBundle(map));
        }
    }
    //http 请求打点
    public void trackHttpFail(Context context, String useTime, String url, String httpCode, String remarks) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("use_time", useTime);
        map.put("url", url);
        map.put("http_code", httpCode);
        map.put("reason", remarks);
        // Logged before the request is built, so the values show up in the log even if the post
        // later fails.
        R2Logger.d("trackHttpFail  => use_time:" +useTime + ";http_code:" + httpCode+";url:"+url+";reason:"+remarks);
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, _HTTP_FAIL, map);
        startTrack(context, r2SdkTrackRequestEntity.initPostDatas(), false);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, _HTTP_FAIL, getParamsAsBundle(map));
        }
    }

    //延迟打点
    public void trackServicesDelay(Context context, String timeout, String BaseUrl, String pingLoss) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("use_time", timeout);
        map.put("address", BaseUrl);
        map.put("ping_lost", pingLoss);
        R2SdkTrackRequestEntity r2SdkTrackRequestEntity = new R2SdkTrackRequestEntity(context, _DELAY, map);
        startTrack(context, r2SdkTrackRequestEntity.initPostDatas(), false);
        if (this.firebaseIsUsed) {
            R2Firebase.getInstance().logEvent(context, _DELAY, getParamsAsBundle(map));
        }
    }

    /**
     * Builds the Firebase parameter bundle from the "time" entry plus each map entry as a string.
     * Every pair is logged at info level.
     */
    private Bundle getParamsAsBundle(HashMap<String, String> params) {
        Bundle bundle = BaseBundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            R2Logger.i("R2SdkTrackApi map Key = " + entry.getKey() + ", Value = " + entry.getValue());
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * Pipeline for one payload: post to the track URL, on error retry the IP endpoint, and on a
     * second error store the event. An empty payload, as from initCpPostData without metadata,
     * returns at once and also skips the polling check.
     */
    public void startTrack(final Context mContext, final String data, final boolean isCpEvent) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Both attempts use the path "api/single" and the form body from getResult, so the retry
        // sends exactly the same signed content.
        HttpClientUtils.post(R2Constants.getTrackURL(mContext, "api/single"), getResult(data), new R2Callback<String>() {
            @Override
            public void onSuccess(String result) {
                R2Logger.i("R2SdkTrackApi  startTrack onSuccess result = " + result);
            }

            @Override
            public void onError(R2Error e) {
                R2Logger.e("R2SdkTrackApi startTrack onError errorMsg = " + e.getDesc());
                // The callback keeps the original JSON and the CP flag, so a failed event can be
                // stored in the correct list.
                startIPTrack(mContext, data, "api/single", isCpEvent);
            }

            @Override
            public void onCancel() {

            }
        });
        // Runs after the post call returns, whether or not it succeeded. It starts polling
        // whenever stored events from earlier failures exist.
        initPollingService(mContext);
    }

    /**
     * Builds the form body appId=..&data=..&sign=..&timestamp=... Only data is URL-encoded, and
     * the whole data parameter is left out when it is empty. data must be the same JSON text that
     * getSign hashed.
     */
    public String getResult(String data){
        StringBuilder builder = new StringBuilder();
        JSONObject jsonObject = null;
        try {
            // data is the envelope JSON from initPostDatas or initCpPostData. optString returns ""
            // for any missing key, and it gives a nested object's JSON text for "data".
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: {"appId":"A","data":{"type":"event"},"sign":"s","timestamp":"100"} becomes
        // appId=A&data=%7B%22type%22%3A%22event%22%7D&sign=s&timestamp=100.
        builder.append("appId=" + jsonObject.optString("appId"));
        builder.append(buildParam("data", jsonObject.optString("data")));
        builder.append("&sign=" + jsonObject.optString("sign"));
        builder.append("&timestamp=" + jsonObject.optString("timestamp"));

        return  builder.toString();
    }

    /**
     * Returns "&key=value" with the value URL-encoded as UTF-8. It returns "" when the key or
     * value is empty, or when encoding throws.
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

    /**
     * Decides from stored data alone whether polling should run. With both lists empty, it clears
     * isRunning so a later failure can start it again.
     */
    private void initPollingService(final Context mContext) {
        String ip_track_file = SharedPreferenceUtil.getString(mContext, R2_IP_TRACK_FILE);
        String cp_ip_track_file = SharedPreferenceUtil.getString(mContext, R2_IP_CP_TRACK_FILE);
        if (TextUtils.isEmpty(ip_track_file) && TextUtils.isEmpty(cp_ip_track_file)) {
            this.isRunning = false;
            return;
        }
        if (!this.isRunning) {
            this.isRunning = true;
            // Starts PollingService with interval argument 2 and PollingService.ACTION. The
            // isRunning guard stops this instance from starting it a second time.
            PollingUtils.startPollingService(mContext, 2, PollingService.class, PollingService.ACTION);
        }
    }

    /**
     * Fallback that posts the same form body to the IP form of the track URL for the same path.
     * Only its failure leads to local storage.
     */
    private void startIPTrack(final Context mContext, final String data, String url, final boolean isCpEvent) {
        HttpClientUtils.post(R2Constants.getTrackIP(mContext, url), getResult(data), new R2Callback<String>() {
            @Override
            public void onSuccess(String result) {
                R2Logger.e("R2SdkTrackApi startIPTrack onSuccess result = " + result);
            }

            @Override
            public void onError(R2Error e) {
                R2Logger.e("R2SdkTrackApi startIPTrack onError errorMsg = " + e.getDesc());
                // The event is saved before polling is started, so the polling service can find at
                // least this entry.
                saveData(mContext, data, isCpEvent);
                if (!isRunning) {
                    isRunning = true;
                    PollingUtils.startPollingService(mContext, 2, PollingService.class, PollingService.ACTION);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Stores a failed event for a later retry. It takes data.data (the event fields) from the
     * envelope and stamps it with event_time in seconds. The inner data object, holding event_id,
     * type and the fields, is then appended to the matching preference list. appId, sign and
     * timestamp from the outer envelope are not stored.
     */
    public void saveData(Context context, String data, boolean isCpEvent) {
        String timestamp = "" + System.currentTimeMillis() / 1000L;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            JSONObject dataJson = jsonObject.getJSONObject("data");
            // getJSONObject throws if either level is missing. The catch below then drops the
            // event without storing anything.
            JSONObject realData = dataJson.getJSONObject("data");
            realData.put("event_time", timestamp);
            RequestParamsMap requestParamsMap = jsonToHashMap(realData);
            // Every field value goes back in as a string, because jsonToHashMap converts each
            // value with optString.
            dataJson.put("data", new JSONObject(requestParamsMap));
            IPTrackInfo newTrack = IPTrackInfo.newIPTrackInfoWithJson(dataJson.toString());
            String storedTracks = "";
            if (isCpEvent) {
                storedTracks = SharedPreferenceUtil.getString(context, R2_IP_CP_TRACK_FILE);
            } else {
                storedTracks = SharedPreferenceUtil.getString(context, R2_IP_TRACK_FILE);
            }
            // This empty list is replaced in both branches below. An empty preference string
            // starts a new list, and anything else is parsed by IPTrackInfo.
            List<IPTrackInfo> iTracks = new ArrayList<>();
            if (TextUtils.isEmpty(storedTracks)) {
                iTracks = new ArrayList<>();
            } else {
                iTracks = IPTrackInfo.getIPTrackInfoList(storedTracks);
            }
            // Cap of 10 entries per list. With 10 already stored, the new event is only logged and
            // then discarded, and the stored list is left as it was.
            if (iTracks.size() < 10) {
                iTracks.add(newTrack);
                if (isCpEvent) {
                    R2Logger.e("IP打点--cp上报服务器失败,存储失败内容:" + IPTrackInfo.setIPTracksToString(iTracks));
                    SharedPreferenceUtil.putString(context, R2_IP_CP_TRACK_FILE, IPTrackInfo.setIPTracksToString(iTracks));
                } else {
                    R2Logger.e("IP打点--sdk上报服务器失败,存储失败内容:" + IPTrackInfo.setIPTracksToString(iTracks));
                    SharedPreferenceUtil.putString(context, R2_IP_TRACK_FILE, IPTrackInfo.setIPTracksToString(iTracks));
                }
            }  else {
                R2Logger.e("IP打点--存储失败内容超过10条");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies each top-level key into a RequestParamsMap as a string. Numbers become their text,
     * nested objects become their JSON text, and JSON null becomes the text "null".
     */
    private static RequestParamsMap jsonToHashMap(JSONObject json){
        RequestParamsMap map =new RequestParamsMap();
        Iterator<String> nameItr = json.keys();
        String name;
        while(nameItr.hasNext()) {
            name = nameItr.next();
            String value = json.optString(name);
            map.put(name,value);
        }
        return map;
    }

}
