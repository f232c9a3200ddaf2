package com.evrania.sdk.tpp;

import static com.evrania.sdk.ScreensTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrania.sdk.R2SDK;
import com.evrania.sdk.R2SDKAccountTest;
import com.evrania.sdk.R2SDKAccountTest.Recorder;
import com.evrania.sdk.ScreensTestSupport;
import com.evrania.sdk.common.utils.ResourceIdUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import r2server.R2PayEndpoints;
import r2server.R2StandInServer;

/** Third-party (TPP) pay: the store order, its pay page and the page's answer. */
@RunWith(RobolectricTestRunner.class)
public class TppActTest {

    private Activity game;
    /**
     * Collects the pay callback's outcomes. next() yields the cno on success, "cancel" on a
     * cancel, or "code: message" on an error.
     */
    private Recorder<String> callback;

    @Before
    public void setUp() throws Exception {
        game = ScreensTestSupport.startGame();
        callback = new Recorder<>();
    }

    @After
    public void tearDown() {
        R2StandInServer.stop();
    }

    /** startTppPaySA as the game calls it, then runs the pay screen it starts */
    private TppAct startPay() {
        // R2SDKAPI's order: serverId, roleId, roleName, productId, productName, price, currency, extInfo, notify url
        R2SDK.startTppPaySA(game, "s1", "r1", "Hero", "gem_60", "60 Gems", "30", "TWD", "ext-1",
                "http://127.0.0.1/notify", callback);
        // The pay screen is started from the Application, so its intent is read there and then
        // built into a running activity.
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(TppAct.class, started).setup().get();
    }

    private static WebView page(TppAct act) {
        // The WebView is taken as the first child of the rt_tpp_wv_container layout.
        return (WebView) ((ViewGroup) act.findViewById(ResourceIdUtil.getId(act, "rt_tpp_wv_container"))).getChildAt(0);
    }

    /** the pay page's url once the store order is placed */
    private static String pageUrl(TppAct act) throws Exception {
        // Nothing is loaded until the store order is placed, so a loaded URL shows the order is
        // done.
        await(() -> shadowOf(page(act)).getLastLoadedUrl() != null);
        return shadowOf(page(act)).getLastLoadedUrl();
    }

    /** the page hands its result to the SDK by navigating to the rtandroidsdk link */
    private static void answer(TppAct act, String query) {
        WebView page = page(act);
        // A true return means the client consumed the rtandroidsdk link instead of loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "rtandroidsdk://jstosdk/?" + query));
    }

    @Test
    public void storeOrderPageAndItsSuccessAnswer() throws Exception {
        R2SDKAccountTest.guestLogin(game);
        TppAct act = startPay();
        // The pay page URL carries the order's cno as a query parameter, and that cno is the key
        // for the stored order.
        String cno = Uri.parse(pageUrl(act)).getQueryParameter("cno");
        JSONObject order = R2PayEndpoints.order(cno);
        assertEquals("gem_60", order.getString("productId"));
        assertEquals("r1", order.getString("role"));
        assertEquals("ext-1", order.getString("extraData"));
        assertEquals("TW", order.getString("areaCode"));

        // code=0 means success, and the data value becomes what onSuccess receives.
        answer(act, "code=0&msg=success&data=" + cno);
        assertEquals(cno, callback.next());
        assertTrue(act.isFinishing());
    }

    @Test
    public void cancelAndFailureAnswersAndARefusedOrder() throws Exception {
        TppAct act = startPay();
        // No guest login has happened yet, so the order is refused with 404 and the screen closes
        // without loading a page.
        assertEquals("404: login token is invalid", callback.next());
        assertTrue(act.isFinishing());

        R2SDKAccountTest.guestLogin(game);
        act = startPay();
        // pageUrl is called only to wait until the order is placed before answering.
        pageUrl(act);
        // code=1 is reported as a cancel, and msg is not passed on.
        answer(act, "code=1&msg=closed");
        assertEquals("cancel", callback.next());
        act = startPay();
        pageUrl(act);
        // Any other code reaches onError with its code and message. The form-encoded card+declined
        // arrives decoded, with a space.
        answer(act, "code=2&msg=card+declined");
        assertEquals("2: card declined", callback.next());
        assertTrue(act.isFinishing());
    }
}
