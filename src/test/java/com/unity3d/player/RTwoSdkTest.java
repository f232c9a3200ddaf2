/*
 * Robolectric checks that the manifest's launch intent opens XYUnityPlayerActivity, that launching
 * it sets UnityPlayer.currentActivity, and that RTwoSdk.Init binds R2SDKAPI to the application and
 * sends a device activation to R2StandInServer within five seconds.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.evrania.sdk.r2api.R2SDKAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import r2server.R2StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RTwoSdkTest {

    @Before
    public void startServer() throws Exception {
        R2StandInServer.start();
    }

    @After
    public void stopServer() {
        R2StandInServer.stop();
    }

    /** The launcher comes up, the game's Init runs, and the activity's lifecycle reaches RTwoSdk. */
    @Test
    public void launchThenInitStartsTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(XYUnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<XYUnityPlayerActivity> game =
                Robolectric.buildActivity(XYUnityPlayerActivity.class, launch).setup();
        assertSame(game.get(), UnityPlayer.currentActivity);

        RTwoSdk.Init();

        assertSame(app, R2SDKAPI.getInstance().getApplication());
        // waitFor idles the main looper between polls and returns false once 5000 ms pass, which
        // fails the assertion with this message.
        assertTrue("device activation was not sent", StartExample.waitFor(
                () -> R2StandInServer.requestCount("device/activation") > 0, 5000));
        // Drives pause, resume, stop and destroy through RTwoSdk; the test passes only if none of
        // these throws.
        game.pause().resume().pause().stop().destroy();
    }
}
