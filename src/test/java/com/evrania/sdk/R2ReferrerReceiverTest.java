/*
 * Robolectric test of the INSTALL_REFERRER broadcast after R2AJ init. It checks that the decoded
 * referrer is stored as the ad ref, that the raw value is kept in the appsflyer-data preferences,
 * and that the recording Adjust object sees a sendReftagReferrer call.
 */
package com.evrania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.google.iab.utils.R2IABUtil;
import com.evrania.sdk.track.AdjustRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class R2ReferrerReceiverTest {
    @Test
    public void installReferrerIsStoredAsAdRefAndHandedToAdjustAndAppsFlyer() {
        Application app = RuntimeEnvironment.getApplication();
        AdjustRecorder adjust = new AdjustRecorder();
        try {
            R2AJ.getInstance().init(app, "r2sdkapptokn", "sandbox");
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                    .putExtra("referrer", "utm_source%3Dad_42"));
            // Runs the queued main-looper work, so the broadcast receiver has handled the intent
            // before the checks.
            ShadowLooper.idleMainLooper();
            // The %3D is URL-decoded to "=", giving utm_source=ad_42, while the appsflyer-data
            // store keeps the encoded text.
            assertEquals("utm_source=ad_42", R2IABUtil.getAdref(app));
            assertEquals("utm_source%3Dad_42", app.getSharedPreferences("appsflyer-data", 0).getString("referrer", null));
            assertTrue(adjust.calls().toString(), adjust.calls().contains("sendReftagReferrer"));
            // a value with a bare percent sign is kept as it came
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                    .putExtra("referrer", "utm_source=ad_50%"));
            ShadowLooper.idleMainLooper();
            assertEquals("utm_source=ad_50%", R2IABUtil.getAdref(app));
        } finally {
            // Released in finally, so a failed assertion still ends the recording.
            adjust.release();
        }
    }
}
