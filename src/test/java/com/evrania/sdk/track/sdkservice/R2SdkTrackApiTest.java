/*
 * Checks the track cache. First, with the server not started, a logout event and a CP event are
 * saved to two SharedPreferences stores. Then ten more failed events are saved to the general
 * store, which keeps only 10. An AlarmManager alarm repeating every 2000 ms is set to start
 * PollingService. Once the server is up, two PollingService starts send the cache. The second
 * start is held on R2StandInServer's lock while a late event is saved, to show that an event
 * cached during a batch survives it. Afterwards the general store is empty, and one CP entry
 * remains.
 */
package com.evrania.sdk.track.sdkservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evrania.sdk.ScreensTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrania.sdk.R2SDK;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;

import r2server.R2StandInServer;
import r2server.R2TrackEndpoints;

/** Events the track server did not take are kept (at most 10 a store) and resent as one batch. */
@RunWith(RobolectricTestRunner.class)
public class R2SdkTrackApiTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        R2StandInServer.stop();
    }

    /**
     * Counts the events in a store, read as a JSON array; a missing or empty string counts as 0.
     */
    private int kept(String store) {
        String text = SharedPreferenceUtil.getString(app, store);
        try {
            return TextUtils.isEmpty(text) ? 0 : new JSONArray(text).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * True if the server received any event whose data.event_type equals the given type.
     */
    private boolean received(String eventType) {
        for (JSONObject event : R2TrackEndpoints.events()) {
            if (eventType.equals(event.optJSONObject("data").optString("event_type"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void serverDownKeepsEventsThenPollingResendsThemAsOneBatchAndClears() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("level", "5");
        // The server is not started yet, so the logout's tracked event fails to send and is kept.
        R2SDK.logout(activity);
        R2SDK.trackCPEvent(app, "level_up", params, "cp-1");
        // Each store ends with one kept event: the logout in the general store and the CP event in
        // the CP store.
        await(() -> kept(R2SdkTrackApi.R2_IP_TRACK_FILE) == 1 && kept(R2SdkTrackApi.R2_IP_CP_TRACK_FILE) == 1);
        // These ten plus the logout make eleven saves to the general store, yet it holds 10
        // afterwards.
        for (int i = 0; i < 10; i++) {
            String event = new R2SdkTrackRequestEntity(app, "http_fail", new HashMap<>()).initPostDatas();
            R2SdkTrackApi.getInstance().saveData(app, event, false);
        }
        assertEquals(10, kept(R2SdkTrackApi.R2_IP_TRACK_FILE));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The failed sends set a repeating alarm of 2000 ms whose PendingIntent starts
        // PollingService.
        assertEquals(2000, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PollingService.class.getName(), intent.getComponent().getClassName());

        R2StandInServer.start();
        // The service is built from the alarm's own saved intent, the intent the alarm would start
        // it with.
        ServiceController<PollingService> service = Robolectric.buildService(PollingService.class, intent).create();
        service.startCommand(0, 1);
        // Gives the first start time to run before the lock below is taken.
        Thread.sleep(100);
        synchronized (R2StandInServer.class) {
            // the server answers under this lock: an event failing now is cached while the batch is in flight
            service.startCommand(0, 2);
            // Waits until a server dispatcher thread is BLOCKED on the lock, so the second batch
            // is in flight when the late event is saved.
            await(R2SdkTrackApiTest::serverWaitsForLock);
            String late = new R2SdkTrackRequestEntity(app, "late_event", new HashMap<>()).initPostDatas();
            // With true the event goes to the CP store. It is saved after the in-flight batch was
            // read, so it is not in that batch and stays cached.
            R2SdkTrackApi.getInstance().saveData(app, late, true);
        }
        // The wait ends once the general store is empty and the CP store has dropped below 2.
        await(() -> kept(R2SdkTrackApi.R2_IP_TRACK_FILE) == 0 && kept(R2SdkTrackApi.R2_IP_CP_TRACK_FILE) < 2);
        // The one CP entry left is late_event, since level_up was received.
        assertEquals(1, kept(R2SdkTrackApi.R2_IP_CP_TRACK_FILE));
        // Each PollingService start sent one api/muti batch, two in all.
        assertEquals(2, R2StandInServer.requestCount("api/muti"));
        assertTrue(received("logout") && received("level_up") && received("http_fail"));
        // late_event stayed cached and was never sent.
        assertFalse(received("late_event"));
    }

    /**
     * Detects a server dispatcher thread waiting on the R2StandInServer lock by its thread name
     * and BLOCKED state.
     */
    private static boolean serverWaitsForLock() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("HTTP-Dispatcher") && thread.getState() == Thread.State.BLOCKED) {
                return true;
            }
        }
        return false;
    }
}
