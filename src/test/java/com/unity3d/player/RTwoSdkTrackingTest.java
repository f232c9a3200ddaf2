/*
 * Robolectric tests check the game's tracking calls against R2StandInServer, with an
 * AdjustRecorder created before each test and released after. calls() reports each Adjust call as
 * a string, in order. awaitEvent polls R2TrackEndpoints for a posted track event of a given type.
 * The tests cover the Adjust setup that Init reads from configuration and its ordering against the
 * activity lifecycle, the init_sdk event sent to both the track server and Firebase, fusion events
 * whose Adjust token and price come from configuration, CP events that are sent only while the
 * track secret key is in the manifest meta-data, direct R2Adjust calls, and R2HelpShift.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.evrania.sdk.R2SDK;
import com.evrania.sdk.track.AdjustRecorder;
import com.evrania.sdk.track.TrackEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.List;

import r2server.R2StandInServer;
import r2server.R2TrackEndpoints;

import static org.robolectric.Shadows.shadowOf;

/** The game's tracking calls: trackers from the asset config, CP and fusion events, R2Adjust, R2HelpShift. */
@RunWith(RobolectricTestRunner.class)
public class RTwoSdkTrackingTest {
    /**
     * Records every Adjust call made in the test; tearDown releases it.
     */
    private AdjustRecorder adjust;
    private ActivityController<XYUnityPlayerActivity> activity;

    @Before
    public void setUp() throws Exception {
        R2StandInServer.start();
        adjust = new AdjustRecorder();
        activity = Robolectric.buildActivity(XYUnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        adjust.release();
        R2StandInServer.stop();
    }

    /**
     * Scans every recorded event each 20 ms and returns the first one whose data.event_type equals
     * type; after 10 s it throws an AssertionError. Example: awaitEvent("level_up") returns the
     * first event posted with event_type "level_up".
     */
    static JSONObject awaitEvent(String type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject event : R2TrackEndpoints.events()) {
                // optString gives an empty string when event_type is missing, so such events never
                // match a non-empty type.
                if (type.equals(event.getJSONObject("data").optString("event_type"))) {
                    return event;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type + " event");
    }

    @Test
    public void initCreatesAdjustFromConfigAndLifecycleReachesIt() throws Exception {
        List<Object[]> firebase = FirebaseAnalytics.getInstance(XYApplication.Instance).events;
        // Cleared first, under the list's lock, so the later scan sees only events logged from
        // this Init onward.
        synchronized (firebase) {
            firebase.clear();
        }
        RTwoSdk.Init();
        activity.pause().resume();
        List<String> calls = adjust.calls();
        // Init from configuration uses the sandbox environment. Its init must come before the last
        // onPause, and that pause before the last onResume, which shows the lifecycle reaches
        // Adjust after setup.
        int init = calls.indexOf("init r2sdkapptokn sandbox");
        assertTrue(calls.toString(), init >= 0 && init < calls.lastIndexOf("onPause")
                && calls.lastIndexOf("onPause") < calls.lastIndexOf("onResume"));
        assertEquals("v9.2.4", awaitEvent("init_sdk").getJSONObject("data").getString("sdk_version"));
        boolean logged = false;
        synchronized (firebase) {
            for (Object[] event : firebase) {
                // |= keeps the flag set once any logged init_sdk event carries a "time" parameter.
                logged |= "init_sdk".equals(event[0]) && ((Bundle) event[1]).containsKey("time");
            }
        }
        assertTrue(logged);
    }

    @Test
    public void fusionEventsReachAdjustWithConfiguredTokens() {
        RTwoSdk.Init();
        HashMap<String, String> params = new HashMap<>();
        params.put("stage", "3");
        // The custom event goes out under its own token "r2cus1", with no revenue, currency, order
        // id or parameters.
        RTwoSdk.TrackFusionEvent("r2cus1", "stage_clear", params, false);
        TrackEvent pay = new TrackEvent();
        pay.setParam(TrackEvent.EVENT_KEY_PRODUCT_ID, "gem_100");
        pay.setParam(TrackEvent.EVENT_KEY_ORDER_ID, "order-7");
        // The test sets only the product and order id, so the token r2pay1 and the 4.99 USD come
        // from configuration for gem_100.
        R2SDK.trackFusionEvent(XYApplication.Instance, pay, true);
        List<String> calls = adjust.calls();
        assertTrue(calls.contains("trackEvent r2cus1 null null null null"));
        assertTrue(calls.contains("trackEvent r2pay1 4.99 USD order-7 null"));
    }

    @Test
    public void cpEventIsPostedSignedOnlyWithTrackKeys() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "5");
        RTwoSdk.TrackCPEvent("level_up", params, "cp-level-5");
        JSONObject event = awaitEvent("level_up");
        // The third argument becomes the event's event_id, and the params are placed under data.
        assertEquals("cp-level-5", event.getString("event_id"));
        assertEquals("5", event.getJSONObject("data").getString("level"));

        ShadowPackageManager pm = shadowOf(XYApplication.Instance.getPackageManager());
        // Removing R2_TRACK_SECRET_KEY from the package's meta-data leaves the next CP event
        // unsent, so after 300 ms the count of level_up events is still 1.
        pm.getInternalMutablePackageInfo(XYApplication.Instance.getPackageName()).applicationInfo.metaData.remove("R2_TRACK_SECRET_KEY");
        RTwoSdk.TrackCPEvent("level_up", params, "cp-level-6");
        Thread.sleep(300);
        int levelUps = 0;
        for (JSONObject sent : R2TrackEndpoints.events()) {
            levelUps += "level_up".equals(sent.getJSONObject("data").optString("event_type")) ? 1 : 0;
        }
        assertEquals(1, levelUps);
    }

    @Test
    public void r2AdjustDrivesTheAdjustSdk() {
        // An unrecognised app token makes no Adjust call at all.
        R2Adjust.Init("bad", false);
        assertTrue(adjust.calls().isEmpty());
        R2Adjust.Init("r2sdkapptokn", false);
        R2Adjust.OnResume();
        R2Adjust.TrackEvent("r2evt1");
        R2Adjust.TrackPay("r2pay1", 1.99, "EUR", "uid-9");
        R2Adjust.OnPause();
        // false selects production. TrackPay's fourth argument shows up as the parameter map
        // {uid=uid-9}, not as the order id.
        assertEquals("[init r2sdkapptokn production, onResume, trackEvent r2evt1 null null null null, "
                + "trackEvent r2pay1 1.99 EUR null {uid=uid-9}, onPause]", adjust.calls().toString());
    }

    @Test
    public void helpShiftRefusesEmptyKeysThenShowsFaqsForTheUser() {
        R2HelpShift.Init("", "support.example", "key");
        // An empty app id is logged under the tag r2_helpshift with "Initialization Exception";
        // get(0) is the first log under that tag.
        assertTrue(ShadowLog.getLogsForTag("r2_helpshift").get(0).msg.contains("Initialization Exception"));
        R2HelpShift.Init("app_1", "support.example", "key_1");
        R2HelpShift.Login("uid-9", "Hero");
        HashMap<String, Object> metadata = new HashMap<>();
        metadata.put("server", "s1");
        R2HelpShift.ShowHelpShiftPanel(new String[] { "vip" }, metadata);
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The FAQ dialog shows the logged-in user as "name (uid)", every metadata entry as
        // key=value, and the tags.
        assertTrue(text, text.contains("Hero (uid-9)") && text.contains("server=s1") && text.contains("vip"));
    }
}
