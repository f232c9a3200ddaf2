/*
 * A started service that uploads cached tracking events in the background. Each start command
 * launches a PollingThread, and every second start reads two JSON event queues from shared
 * preferences: SDK events and CP events. Each non-empty queue is posted as its own signed batch,
 * and on success the sent events are trimmed from that queue. When both queues are empty, the
 * service stops itself through PollingUtils. The count field lives on the service instance, so it
 * is shared by every thread it starts.
 */
package com.evrania.sdk.track.sdkservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.AppUtil;
import com.evrania.sdk.common.utils.MessageDigestHelper;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.entity.R2Error;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮询服务
 */
public class PollingService extends Service {
    /**
     * The same action string is used both to check whether the service is running and to stop it.
     */
    public static final String ACTION = "com.evrania.sdk.track.sdkservice.PollingService";

    // 轮询执行次数
    AtomicInteger count = new AtomicInteger();

    @Override
    public void onCreate() {
        R2Logger.d("Service:onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        R2Logger.d("Service:onStartCommand");

        // 开启线程进行轮询操作
        new PollingThread().start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 读取缓存的SDK与CP事件数据并上报
     */
    public void continueIPTrack() {
        String IPData = SharedPreferenceUtil.getString(getApplication(), R2SdkTrackApi.R2_IP_TRACK_FILE);
        String CPData = SharedPreferenceUtil.getString(getApplication(), R2SdkTrackApi.R2_IP_CP_TRACK_FILE);
        // The service stops only when both queues are empty; if either still holds data, polling
        // goes on.
        if (TextUtils.isEmpty(IPData) && TextUtils.isEmpty(CPData)) {
            R2Logger.d("暂无IP错误上报......");
            // 数据都为空时，停止后台定时上报服务
            if (AppUtil.isServiceRunning(getApplication(), ACTION)) {
                PollingUtils.stopPollingService(getApplication(), PollingService.class, ACTION);
            }
            return;
        }
        // The two queues go out as separate requests, and isCpEvent picks the appId, the key and
        // the queue to trim for each one.
        if (!TextUtils.isEmpty(IPData)) {
            R2Logger.d("轮询SDK事件上报......" + IPData);
            // 处理数据上传
            handleData(IPData, false);
        }
        if (!TextUtils.isEmpty(CPData)) {
            R2Logger.d("轮询cp事件上报......" + CPData);
            // 处理数据上传
            handleData(CPData, true);
        }
    }

    private void handleData(String data, boolean isCpEvent) {
        reportToServer(data, isCpEvent);
    }

    /**
     * 直接上报
     */
    private void reportToServer(String data, boolean isCpEvent) {

        try {
            // The timestamp is in whole seconds as a decimal string, e.g. 12345678 ms gives
            // "12345".
            String timestamp = "" + System.currentTimeMillis() / 1000;

            JSONObject object = new JSONObject();
            // If the cached string is not a JSON array, this throws, the catch below swallows it,
            // nothing is sent and the cache stays as it was.
            JSONArray array = new JSONArray(data);

            object.put("appId", getAppid(isCpEvent));
            object.put("data", array);
            object.put("timestamp", timestamp);
            // The signature covers exactly the array and timestamp placed in this body, so both
            // must be the same objects.
            object.put("sign", getSigns(array, timestamp, isCpEvent));

            R2Logger.d("R2SdkTrackApi continueIPTrack  object=" + object);

            // The response arrives later in the callback, which still holds array, so the trim
            // uses the size of the batch that was actually sent.
            HttpClientUtils.post(R2Constants.getTrackIP(getApplication(), "api/muti"),
                    R2SdkTrackApi.getInstance().getResult(object.toString()), new R2Callback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            R2Logger.d("continueIPTrack onSuccess result = " + result);
                            try {
                                JSONObject response = new JSONObject(result);
                                int code = response.optInt("code");
                                // Codes 0 and 6 both count as delivered, and only the events that
                                // were just sent leave their queue; events cached meanwhile stay.
                                // Any other code, or an error, keeps the cached data for the next poll.
                                if (code == 0 || code == 6) {// 成功时进行删除缓存
                                    if(isCpEvent) {
                                        SharedPreferenceUtil.putString(getApplication(), R2SdkTrackApi.R2_IP_CP_TRACK_FILE, unsent(R2SdkTrackApi.R2_IP_CP_TRACK_FILE, array.length()));
                                    }else {
                                        SharedPreferenceUtil.putString(getApplication(), R2SdkTrackApi.R2_IP_TRACK_FILE, unsent(R2SdkTrackApi.R2_IP_TRACK_FILE, array.length()));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(R2Error r2Error) {
                            R2Logger.e("continueIPTrack onError errorMsg = " + r2Error.getDesc());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The events cached after the sent batch was read. saveData only appends, so the first sentCount
     * are the sent ones. "" when none is left.
     */
    private String unsent(String store, int sentCount) throws JSONException {
        String cached = SharedPreferenceUtil.getString(getApplication(), store);
        List<IPTrackInfo> all = IPTrackInfo.getIPTrackInfoList(TextUtils.isEmpty(cached) ? "[]" : cached);
        // Example: the store now holds 5 events and 3 were sent, so events 3 and 4 are kept and
        // re-serialized. If it holds 3 or fewer, the result is "". An empty store parses as "[]",
        // which also gives "".
        return all.size() <= sentCount ? "" : IPTrackInfo.setIPTracksToString(all.subList(sentCount, all.size()));
    }

    /**
     * The same appId goes into both the request body and the signed string. For CP events it is
     * read from the manifest metadata.
     */
    private String getAppid(boolean isCpEvent){
        String appid = null;
        if(isCpEvent) {
            appid = MetadataHelper.getMetadataAsStringByName(getApplication(), "R2_TRACK_APPID");
        }else{
            appid = "YOUR_TRACK_APP_ID";
        }

        return appid;
    }

    /**
     * The key is only appended to the string being hashed and never placed in the request body.
     */
    private String getSecretKey(boolean isCpEvent) {
        String secretKey = null;
        if (isCpEvent) {
            secretKey = MetadataHelper.getMetadataAsStringByName(getApplication(), "R2_TRACK_SECRET_KEY");
        } else {
            secretKey = "YOUR_TRACK_SECRET_KEY";
        }
        return secretKey;
    }

    /**
     * data:data json string
     */
    private String getSigns(JSONArray data, String timestamp, boolean isCpEvent) {
        // The signed string is "appId=<id>&data=<json>&timestamp=<ts>" with the secret key
        // appended, then hashed to lowercase MD5 hex. Changing the field order, the encoding or
        // the key changes the signature.
        String params = "appId=" + getAppid(isCpEvent);
        params += "&data=" + data.toString();
        // Only the timestamp passes through URL encoding, which leaves its digits unchanged; the
        // data JSON is used raw. An empty timestamp would drop this part entirely.
        params += buildParam("timestamp", timestamp);
        String tempStr = params + getSecretKey(isCpEvent);
        return MessageDigestHelper.MD5_DIGEST_HEX(tempStr).toLowerCase();
    }

    /**
     * 增加参数
     *
     * @param keyStr
     * @param valueStr
     */
    private String buildParam(String keyStr, String valueStr) {
        // An empty key or value adds nothing to the signed string, and an encoding failure also
        // yields "".
        if (TextUtils.isEmpty(keyStr) || TextUtils.isEmpty(valueStr)) {
            return "";
        }

        String paramStr = "";

        try {
            paramStr = "&" + keyStr + "=" + URLEncoder.encode(valueStr, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return paramStr;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        R2Logger.d("Service:onDestroy");
    }

    /**
     * 轮询线程
     *
     */
    class PollingThread extends Thread {

        @Override
        public void run() {
            R2Logger.d("Polling...");

            // 每两次轮询上报一次
            int current = count.incrementAndGet();
            // Example: the first start makes count 1 and skips the upload, the second makes it 2
            // and uploads, and the third skips again.
            if (current % 2 == 0) {
                R2Logger.d("continueIPTrack......");
                continueIPTrack();
            }
        }
    }
}
