/*
 * Test implementation of StoreApiInterface that R2StoreApi hands calls to as the game's store
 * module. The constructor, init, onResume and onPause each append a line to the static calls list.
 * login always cancels, exit always succeeds with "bye", and isAvailable always answers true. pay
 * places an order through NetworkService on a background thread and answers on the main looper.
 * Because calls is static it outlives each instance, so tests must clear it themselves.
 */
package com.evrania.sdk.store;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.request.pay.RequestPlaceOrder;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.network.NetworkService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The store module a game hands in (named in assets/r2sdkstoreconfig.json): records what reaches it. */
public class GameStoreApi implements StoreApiInterface {

    /**
     * Read by R2StoreApiTest, which also appends its callback results here. Module lines and
     * callback lines therefore interleave in the order they happened.
     */
    static final List<String> calls = new ArrayList<>();

    public GameStoreApi(Context context, JSONObject config) {
        // Records the store value from the config the module was created with.
        calls.add("created " + config.optString("store"));
    }

    @Override
    public void init(Context context, JSONObject config) {
        calls.add("init " + config.optString("appId"));
    }

    @Override
    public void onResume(Activity activity) {
        calls.add("resume");
    }

    @Override
    public void onPause(Activity activity) {
        calls.add("pause");
    }

    @Override
    public void login(Activity activity, JSONObject params, R2Callback<ResponseLoginData> callback) {
        callback.onCancel();
    }

    @Override
    public void pay(Activity activity, PayReqEntity payReqEntity, R2Callback<PayRespEntity> callback) {
        // places the order with the SDK's server, then answers on the main thread
        RequestPlaceOrder order = new RequestPlaceOrder(activity, payReqEntity.paymentType, payReqEntity.userId,
                payReqEntity.productId, payReqEntity.serverId, payReqEntity.roleId, payReqEntity.mobileTransId,
                payReqEntity.gameCno);
        // The request runs off the main thread, and sendRequest returns the response body as a
        // String.
        new Thread(() -> {
            String resp = NetworkService.sendRequest(order);
            ResponseBaseData data = new ResponseBaseData(resp);
            new Handler(Looper.getMainLooper()).post(() -> {
                // Any code other than "0" goes to onError with the server's code and message. For
                // example, an empty productId yields 2001 in R2StoreApiTest.
                if (!"0".equals(data.getCode())) {
                    callback.onError(new R2Error(data.getCode(), data.getMsg()));
                    return;
                }
                // On success, the result carries the requested productId and the cno from the
                // response data.
                PayRespEntity result = new PayRespEntity();
                result.productId = payReqEntity.productId;
                result.cno = data.getRespDataValueByKey("cno");
                callback.onSuccess(result);
            });
        }).start();
    }

    @Override
    public void exit(Activity activity, JSONObject params, R2Callback<String> callback) {
        callback.onSuccess("bye");
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }
}
