/*
 * Checks R2AF's AppsFlyer path end to end. The test initialises with a dev key, sets a customer
 * user id, and tracks a purchase and then a level. It then searches the cached request files for
 * each expected field. awaitCached polls the cache directory while idling the main looper, and the
 * level event is tracked only after the purchase's file appears.
 */
package com.evrania.sdk.af;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class R2AFTest {
    /**
     * AppsFlyer cannot reach its host here, so it keeps each event request in its request cache,
     * in a file named by the millisecond: the second event is sent once the first is kept.
     */
    @Test
    public void appsFlyerTracksEventsByName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        R2AF af = R2AF.getInstance();
        af.init(app, "r2DevKey");
        af.setCustomerUserId("uid-9");
        af.trackInAppPurchase(app, "gem_100", 4.99, "USD", null);
        File[] cached = awaitCached(app, 1);
        af.trackLevelAchieved(app, 3, 120, null);
        // This AppsFlyer UID must equal a later reading and must also appear in the requests' uid
        // field.
        String uid = af.getAppsFlyerUID(app);
        cached = awaitCached(app, 2);
        String requests = "";
        for (File file : cached) {
            requests += new String(Files.readAllBytes(file.toPath()), "UTF-8");
        }
        assertEquals(uid, af.getAppsFlyerUID(app));
        // The revenue is matched with escaped quotes because it sits inside a JSON string nested
        // in the request, while the other parts are matched as top-level fields.
        for (String part : new String[] { "\"appsflyerKey\":\"r2DevKey\"", "\"appUserId\":\"uid-9\"", "\"uid\":\"" + uid,
                "\"eventName\":\"af_purchase\"", "\\\"af_revenue\\\":4.99", "\"eventName\":\"af_level_achieved\"" }) {
            assertTrue(part, requests.contains(part));
        }
    }

    private static File[] awaitCached(Application app, int count) throws InterruptedException {
        File[] cached = {};
        // Polls every 20 ms for up to 10 s until the directory holds at least count files. While
        // the directory does not exist, the previous array, empty at first, is kept.
        for (long end = System.currentTimeMillis() + 10000; cached.length < count; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            File dir = new File(app.getFilesDir(), "AFRequestCache");
            cached = dir.exists() ? dir.listFiles() : cached;
        }
        return cached;
    }
}
