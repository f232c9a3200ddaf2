package com.evrania.sdk.store;

import android.app.Activity;
import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.response.ResponseLoginData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The store module a game hands in (named in assets/r2sdkstoreconfig.json): records what reaches it. */
public class GameStoreApi implements StoreApiInterface {

    static final List<String> calls = new ArrayList<>();

    public GameStoreApi(Context context, JSONObject config) {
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
        PayRespEntity resp = new PayRespEntity();
        resp.productId = payReqEntity.productId;
        callback.onSuccess(resp);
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
