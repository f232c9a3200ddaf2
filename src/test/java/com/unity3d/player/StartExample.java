package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.evrania.sdk.R2SDK;
import com.evrania.sdk.R2SDKThirdPartyTest;
import com.evrania.sdk.r2api.R2SDKAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import r2server.R2StandInServer;
import r2server.R2TrackEndpoints;

/**
 * The program's start: Robolectric has created XYApplication; this launches the manifest's launch
 * activity and then plays the game scripts' part (instead of Unity), calling RTwoSdk as the game
 * would and printing what comes back. Not a test (no *Test name); run it with
 * mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private ActivityController<? extends Activity> game;

    @Before
    public void startServer() throws Exception {
        R2StandInServer.start();
        say("stand-in server on 127.0.0.1:" + R2StandInServer.PORT);
    }

    @After
    public void stopServer() {
        R2StandInServer.stop();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // normal permissions are granted at install on a device (Adjust checks INTERNET)
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        say("Application: " + app.getClass().getName() + ", XYApplication.Instance set: "
                + (XYApplication.Instance == app) + ", API level " + XYApplication.Instance.GetApiVersion());

        // the launcher, as Android starts it
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        game = Robolectric.buildActivity(launcher, launch).setup();
        say("launched " + launcher.getSimpleName() + ", UnityPlayer.currentActivity = "
                + UnityPlayer.currentActivity);

        // the game scripts' part
        RTwoSdk.Init();
        say("RTwoSdk.Init() returned; R2SDKAPI.getApplication() is the app: "
                + (R2SDKAPI.getInstance().getApplication() == app));
        waitFor(() -> R2StandInServer.requestCount("device/activation") > 0, 5000);
        say("device activation requests seen by the server: "
                + R2StandInServer.requestCount("device/activation"));
        say("R2SDK.isDebugMode() = " + R2SDK.isDebugMode());
        say("RTwoSdk.IsTokenExists() = " + RTwoSdk.IsTokenExists());

        // a Facebook login, then LinkThirdAccount of a Google account to that r2 account; the
        // player answers each sign-in dialog with an account id and a name
        final String[] outcomes = new String[2];
        RTwoSdk.LoginWithNewThirdPartyUid("2", new R2LoginCallBack() {
            public void OnLoginSuccess(String uid, String timestamp, String sign) {
                outcomes[0] = uid;
            }

            public void OnLoginCancel() {
                outcomes[0] = "cancelled";
            }

            public void OnLoginFail(String errorMessage) {
                outcomes[0] = "failed: " + errorMessage;
            }
        });
        R2SDKThirdPartyTest.signIn("fb-10001", "Player One");
        waitFor(() -> outcomes[0] != null, 5000);
        say("LoginWithNewThirdPartyUid(\"2\") (Facebook fb-10001): " + outcomes[0]);
        RTwoSdk.LinkThirdAccount("8", outcomes[0], new IR2LinkThirdAccountCallBack() {
            public void OnSuccess() {
                outcomes[1] = "linked";
            }

            public void OnFail(String errorMessage) {
                outcomes[1] = "failed: " + errorMessage;
            }
        });
        R2SDKThirdPartyTest.signIn("google-20002", "Player One");
        waitFor(() -> outcomes[1] != null, 5000);
        say("LinkThirdAccount(\"8\", r2 uid) (Google google-20002): " + outcomes[1]);

        // a guest login (its temp login id is created on the first one), then a role login that
        // creates the role on the server
        final String[] guest = new String[1];
        RTwoSdk.LoginWithNewThirdPartyUid("5", new R2LoginCallBack() {
            public void OnLoginSuccess(String uid, String timestamp, String sign) {
                guest[0] = uid;
            }

            public void OnLoginCancel() {
                guest[0] = "cancelled";
            }

            public void OnLoginFail(String errorMessage) {
                guest[0] = "failed: " + errorMessage;
            }
        });
        waitFor(() -> guest[0] != null, 5000);
        say("LoginWithNewThirdPartyUid(\"5\") (guest): " + guest[0] + ", IsTokenExists() = " + RTwoSdk.IsTokenExists());
        RTwoSdk.GameRoleAccountLogin(guest[0], "role-1", "Hero", "1", "server-1", true);
        waitFor(() -> R2SDKAPI.getInstance().getR2GameRoleInfo() != null, 5000);
        say("GameRoleAccountLogin (new role): current role " + R2SDKAPI.getInstance().getR2GameRoleInfo());

        // a CP event to the track server, and an event through R2Adjust
        HashMap<String, String> cp = new HashMap<>();
        cp.put("level", "5");
        RTwoSdk.TrackCPEvent("level_up", cp, "");
        waitFor(() -> R2TrackEndpoints.events().toString().contains("level_up"), 5000);
        say("TrackCPEvent(\"level_up\"): track server has " + R2TrackEndpoints.events().size() + " events, last "
                + R2TrackEndpoints.events().get(R2TrackEndpoints.events().size() - 1));
        R2Adjust.TrackEvent("r2evt1");
        say("R2Adjust.TrackEvent(\"r2evt1\") sent; Adjust enabled: " + Adjust.isEnabled());

        game.pause().resume();
        say("activity paused and resumed (RTwoSdk.OnPause / OnResume)");
        game.pause().stop().destroy();
        say("done");
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }

    /** runs the main looper until the condition holds or the time is up */
    static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
