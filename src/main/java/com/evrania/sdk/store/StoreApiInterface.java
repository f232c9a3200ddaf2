package com.evrania.sdk.store;

import android.app.Activity;
import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.response.ResponseLoginData;

import org.json.JSONObject;

/**
 * A third-party store module. The module named by "api_class" in assets/r2sdkstoreconfig.json
 * implements it, with a public (Context, JSONObject) constructor that gets the config.
 */
public interface StoreApiInterface {

    void init(Context context, JSONObject config);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void login(Activity activity, JSONObject params, R2Callback<ResponseLoginData> callback);

    void pay(Activity activity, PayReqEntity payReqEntity, R2Callback<PayRespEntity> callback);

    void exit(Activity activity, JSONObject params, R2Callback<String> callback);

    /**
     * False makes R2StoreApi create the module again from the config.
     */
    boolean isAvailable(Context context);
}
