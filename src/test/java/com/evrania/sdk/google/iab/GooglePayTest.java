package com.evrania.sdk.google.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evrania.sdk.ScreensTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.PlayBillingTestHook;
import com.android.billingclient.api.Purchase;
import com.evrania.sdk.R2SDK;
import com.evrania.sdk.ScreensTestSupport;
import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabError;
import com.evrania.sdk.google.iab.entity.GoogleIabProduct;
import com.evrania.sdk.google.iab.entity.GoogleIabResult;
import com.evrania.sdk.google.iab.entity.R2AdjustData;
import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.unity3d.player.XYUnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import r2server.R2PayEndpoints;
import r2server.R2StandInServer;

/** Google Play purchases, product details, the resend of pay results and the pre-registration reward. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    /** Keeps each result: the data on success, "cancel", or "error code". */
    static class IabRecorder<T> implements GoogleIabCallback<T> {
        /**
         * Success adds the data itself, an error adds "error " plus its code, and a cancel adds
         * "cancel", so tests can compare with equals.
         */
        final List<Object> results = new ArrayList<>();

        @Override
        public void onSuccess(T result) {
            results.add(result);
        }

        @Override
        public void onError(GoogleIabError error) {
            results.add("error " + error.getCode());
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }

        /** the only result: waits for it, then checks that no other one follows */
        Object only() throws Exception {
            // After the first result, waits 100 ms and idles the looper again, so a late second
            // callback would fail the size check.
            await(() -> !results.isEmpty());
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            assertEquals(results.toString(), 1, results.size());
            return results.get(0);
        }
    }

    private Application app;
    private XYUnityPlayerActivity game;
    private String cno;

    @Before
    public void setUp() throws Exception {
        // the singletons keep the context of the test that made them
        for (Class<?> c : new Class<?>[] {GoogleIabOrdersHandler.class, IabResubmitOrderHelper.class}) {
            // Clears each static "instance" field by reflection, so the singleton is rebuilt with
            // this test's context on its next use.
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PlayBillingTestHook.reset();
        app = RuntimeEnvironment.getApplication();
        game = (XYUnityPlayerActivity) ScreensTestSupport.startGame();
    }

    @After
    public void tearDown() {
        R2StandInServer.stop();
    }

    /** googlePay as the game calls it; once the order is placed, runs the purchase screen it starts */
    private GoogleIabAct pay(String productId, IabRecorder<GoogleIabResult> callback, boolean serverForgets)
            throws Exception {
        R2SDK.googlePay(game, productId, "1001", "u1", "r1", "shop", "game-order-1", callback);
        // A one-element array lets the lambda hand the found intent back to this method.
        Intent[] started = new Intent[1];
        await(() -> {
            // Takes one started intent per poll and keeps only the one for GoogleIabAct; any other
            // started activity is passed over.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(GoogleIabAct.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // The "cno" extra is the key for R2PayEndpoints.order in the assertions.
        cno = started[0].getStringExtra("cno");
        if (serverForgets) {
            R2StandInServer.stop();
            R2StandInServer.start();
        }
        // Robolectric does not launch started intents, so the activity is built from the captured
        // intent, and setup runs its lifecycle to start the purchase.
        return Robolectric.buildActivity(GoogleIabAct.class, started[0]).setup().get();
    }

    private int savedPayResults() {
        // Rows in the local pay-result table; zero means nothing is waiting to be resent.
        return new PayResultDbHelper(app).getAllPayResults().size();
    }

    @Test
    public void unpaidPurchaseEndsInCancel() throws Exception {
        IabRecorder<GoogleIabResult> callback = new IabRecorder<>();
        GoogleIabAct act = pay("gem_60", callback, false);
        assertEquals("cancel", callback.only());
        assertTrue(act.isFinishing());
        // Without payment, the order stays "placed" and no pay result is sent or saved.
        assertEquals("placed", R2PayEndpoints.order(cno).getString("state"));
        assertEquals(0, R2StandInServer.requestCount("pay/payResult"));
        assertEquals(0, savedPayResults());
    }

    @Test
    public void paidPurchaseIsConsumedAndCreditedOnTheServer() throws Exception {
        // Makes the billing hook complete the purchase.
        PlayBillingTestHook.setUserPays(true);
        IabRecorder<GoogleIabResult> callback = new IabRecorder<>();
        GoogleIabAct act = pay("gem_60", callback, false);
        GoogleIabResult result = (GoogleIabResult) callback.only();
        assertEquals("gem_60", result.mSku);
        assertTrue(act.isFinishing());
        assertEquals("paid", R2PayEndpoints.order(cno).getString("state"));
        assertEquals(result.mOrderId, R2PayEndpoints.order(cno).getString("google_order"));
        // gem_60 is no longer owned, so the purchase was consumed, and the server order records
        // Google's order id.
        assertFalse(PlayBillingTestHook.owns("gem_60"));
        assertEquals(0, savedPayResults());
    }

    @Test
    public void refusedPayResultIsKeptAndSentAgain() throws Exception {
        PlayBillingTestHook.setUserPays(true);
        IabRecorder<GoogleIabResult> callback = new IabRecorder<>();
        GoogleIabAct act = pay("gem_60", callback, true);
        assertEquals("error -12", callback.only());
        assertTrue(act.isFinishing());
        // three tries, then the kept row is sent again by the resend thread (which drops it on any answer)
        await(() -> R2StandInServer.requestCount("pay/payResult") == 4 && savedPayResults() == 0);
    }

    @Test
    public void unknownProductIsLeftOutAndCannotBeBought() throws Exception {
        IabRecorder<HashMap<String, GoogleIabProduct>> products = new IabRecorder<>();
        // gem_999 is unknown to billing, so the map holds only gem_60 at $0.99. Buying gem_999
        // reports error 0 and finishes the activity.
        R2SDK.getGoogleIabProducts(game, new ArrayList<>(Arrays.asList("gem_60", "gem_999")), products);
        @SuppressWarnings("unchecked")
        HashMap<String, GoogleIabProduct> found = (HashMap<String, GoogleIabProduct>) products.only();
        assertEquals("[gem_60]", found.keySet().toString());
        assertEquals("$0.99", found.get("gem_60").getPrice());

        IabRecorder<GoogleIabResult> callback = new IabRecorder<>();
        GoogleIabAct act = pay("gem_999", callback, false);
        assertEquals("error 0", callback.only());
        assertTrue(act.isFinishing());
    }

    @Test
    public void initResendsSavedPayResultsAndTracksTheirAdjustData() throws Exception {
        // Sets up an owned purchase with a saved pay-result row and Adjust data for the same
        // product, as an earlier run would leave them.
        Purchase purchase = PlayBillingTestHook.grant(app.getPackageName(), "gem_330");
        new PayResultDbHelper(app).insertNewPayResult(new R2PayResult(app, "gem_330", "u1", "1001", "",
                purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), "", "y"));
        R2AdjustData adjust = new R2AdjustData();
        adjust.setProductId("gem_330");
        adjust.setTrackToken("tk330");
        adjust.setTrackAmount(4.99);
        new AdjustDataDbHelper(app).insertNewAdjustData(adjust);

        // initApp resends the row once and deletes it, and the saved Adjust data makes R2AJ log
        // trackInAppPurchase under the tag r2_aj.
        R2SDK.initApp(app);
        await(() -> savedPayResults() == 0);
        assertEquals(1, R2StandInServer.requestCount("pay/payResult"));
        assertTrue(ShadowLog.getLogsForTag("r2_aj").stream()
                .anyMatch(log -> log.msg.equals("trackInAppPurchase is calling")));
    }

    @Test
    public void preRegistrationRewardIsClaimedAndOtherPurchasesRecovered() throws Exception {
        // Both products are owned before the claim. The claim must consume both, send exactly one
        // pay result with none left saved, and make one gameBooking request.
        PlayBillingTestHook.grant(app.getPackageName(), "pre_reg_bonus");
        PlayBillingTestHook.grant(app.getPackageName(), "gem_60");
        // R2SDK's order: the user, role and server ids are read as R2SDKAPI passes them on
        R2SDK.googlePreRegistrationBonus(app, "u1", "r1", "s1", "pre_reg_bonus", "p1");
        await(() -> !PlayBillingTestHook.owns("pre_reg_bonus") && !PlayBillingTestHook.owns("gem_60")
                && R2StandInServer.requestCount("pay/payResult") == 1 && savedPayResults() == 0);
        assertEquals(1, R2StandInServer.requestCount("enplatPay/gameBooking"));
    }
}
