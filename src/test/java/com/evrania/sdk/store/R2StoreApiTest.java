package com.evrania.sdk.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.R2Error;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store facade hands each call to the module named in assets/r2sdkstoreconfig.json. */
@RunWith(RobolectricTestRunner.class)
public class R2StoreApiTest {

    /** records results into the module's call list */
    private static <T> R2Callback<T> recorder(String name) {
        return new R2Callback<T>() {
            @Override
            public void onSuccess(T result) {
                GameStoreApi.calls.add(name + " " + (result instanceof PayRespEntity ? ((PayRespEntity) result).productId : result));
            }

            @Override
            public void onCancel() {
                GameStoreApi.calls.add(name + " cancel");
            }

            @Override
            public void onError(R2Error error) {
                GameStoreApi.calls.add(name + " " + error.getCode());
            }
        };
    }

    @Test
    public void everyCallReachesTheNamedModule() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameStoreApi.calls.clear();
        R2StoreApi store = R2StoreApi.getInstance();
        store.init(activity, new JSONObject().put("appId", "A1"));
        store.onResume(activity);
        store.login(activity, null, recorder("login"));
        PayReqEntity req = new PayReqEntity();
        req.productId = "gem_60";
        store.pay(activity, req, recorder("pay"));
        store.onPause(activity);
        store.exit(activity, null, recorder("exit"));
        assertEquals("[created onestore, init A1, resume, login cancel, pay gem_60, pause, exit bye]",
                GameStoreApi.calls.toString());
    }
}
