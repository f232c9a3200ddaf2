/*
 * Checks that R2StoreApi passes each call to GameStoreApi. It reads the order of lines in
 * GameStoreApi.calls after a full lifecycle: init, resume, login, two pays, pause and exit. The
 * recorder callbacks append their outcomes to that same list, so the expected string mixes module
 * lines and callback lines in the order they happened. The first pay's cno is captured so the
 * stored order can be read back through R2PayEndpoints and its fields compared with the
 * PayReqEntity.
 */
package com.evrania.sdk.store;

import static com.evrania.sdk.ScreensTestSupport.await;
import static com.evrania.sdk.ScreensTestSupport.startGame;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.R2Error;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import r2server.R2PayEndpoints;
import r2server.R2StandInServer;

/** The store facade hands each call to the module named in assets/r2sdkstoreconfig.json. */
@RunWith(RobolectricTestRunner.class)
public class R2StoreApiTest {

    /**
     * Static because recorder is static. It is set by each successful pay result, and only the
     * first pay succeeds, so it ends up holding that order's cno.
     */
    private static String cno;

    /** records results into the module's call list */
    private static <T> R2Callback<T> recorder(String name) {
        return new R2Callback<T>() {
            @Override
            public void onSuccess(T result) {
                if (result instanceof PayRespEntity) {
                    cno = ((PayRespEntity) result).cno;
                }
                // A pay result is written as its productId. Any other result goes through string
                // concatenation, giving for example "exit bye".
                GameStoreApi.calls.add(name + " " + (result instanceof PayRespEntity ? ((PayRespEntity) result).productId : result));
            }

            @Override
            public void onCancel() {
                GameStoreApi.calls.add(name + " cancel");
            }

            @Override
            public void onError(R2Error error) {
                // An error is written as its code alone, giving for example "pay 2001".
                GameStoreApi.calls.add(name + " " + error.getCode());
            }
        };
    }

    @After
    public void tearDown() {
        R2StandInServer.stop();
    }

    private static PayReqEntity payReq(String productId) {
        PayReqEntity req = new PayReqEntity();
        req.paymentType = "onestore";
        req.userId = "u1";
        req.productId = productId;
        req.serverId = "s1";
        req.roleId = "r1";
        req.mobileTransId = "m1";
        req.gameCno = "g1";
        return req;
    }

    @Test
    public void everyCallReachesTheNamedModule() throws Exception {
        Activity activity = startGame();
        // Cleared after startGame, yet the expected list still begins with "created onestore", so
        // the module is created after this point.
        GameStoreApi.calls.clear();
        R2StoreApi store = R2StoreApi.getInstance();
        store.init(activity, new JSONObject().put("appId", "A1"));
        store.onResume(activity);
        store.login(activity, null, recorder("login"));
        store.pay(activity, payReq("gem_60"), recorder("pay"));
        // Five lines: created, init, resume, login cancel, and the pay result, which arrives later
        // from the background thread.
        await(() -> GameStoreApi.calls.size() == 5);
        // An empty productId is refused by the server, adding the sixth line "pay 2001".
        store.pay(activity, payReq(""), recorder("pay"));
        await(() -> GameStoreApi.calls.size() == 6);
        store.onPause(activity);
        store.exit(activity, null, recorder("exit"));
        // No wait precedes this comparison, so the pause and exit lines must already be present
        // when those calls return.
        assertEquals("[created onestore, init A1, resume, login cancel, pay gem_60, pay 2001, pause, exit bye]",
                GameStoreApi.calls.toString());

        // the module's order is placed with the SDK's server as a OneStore order
        JSONObject order = R2PayEndpoints.order(cno);
        // The order is stored under the paymentType value set in payReq.
        assertEquals("onestore", order.getString("channel"));
        assertEquals("u1 s1 r1 gem_60 m1 g1", order.getString("userid") + " " + order.getString("server") + " "
                + order.getString("role") + " " + order.getString("productId") + " "
                + order.getString("mobile_transid") + " " + order.getString("game_cno"));
    }
}
