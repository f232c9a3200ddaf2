/*
 * Robolectric tests of R2SDK's storage permission request and its Play store rating link, run from
 * a Unity player activity. ask starts the request, builds the launched R2RequestPermissionActivity
 * from the started intent and feeds it the permission answer. answerExplanation clicks a button on
 * the latest alert dialog. The permission test goes through four rounds: a declined denial, a
 * denial of another permission, a denial sent on to the settings screen, and a request that is
 * already granted. results collects the callback outcomes in order.
 */
package com.evrania.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.evrania.sdk.callbacks.R2RequestPermissionCallback;
import com.unity3d.player.XYUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** R2SDK.requestExternalStoragePermission and rateAppInGooglePlay. */
@RunWith(RobolectricTestRunner.class)
public class R2SDKScreensTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Activity game;
    private final List<String> results = new ArrayList<>();
    /**
     * Each outcome becomes one string, so the tests compare results by index or as a whole list.
     */
    private final R2RequestPermissionCallback callback = new R2RequestPermissionCallback() {
        @Override
        public void onGranted(String[] permissions) {
            results.add("granted " + Arrays.toString(permissions));
        }

        @Override
        public void onDenied() {
            results.add("denied");
        }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(XYUnityPlayerActivity.class).setup().get();
    }

    /** Asks through R2SDK; the system's permission dialog answers with the grant result. */
    private ActivityController<R2RequestPermissionActivity> ask(int grantResult) {
        R2SDK.requestExternalStoragePermission(game, callback);
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        ActivityController<R2RequestPermissionActivity> controller =
                Robolectric.buildActivity(R2RequestPermissionActivity.class, intent).setup();
        // Confirms that the activity asked for the storage permission before the answer is fed in.
        assertEquals(STORAGE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Delivers the grant result directly, with request code 5555, as the system dialog would.
        controller.get().onRequestPermissionsResult(5555, new String[]{STORAGE}, new int[]{grantResult});
        // Runs queued main-looper work, so the dialog or callback caused by the answer is in place
        // before the caller goes on.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static void answerExplanation(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void permissionDeniedThenDeniedForGoodGoesToSettingsThenGranted() {
        // the first denial: the explanation is declined
        ActivityController<R2RequestPermissionActivity> controller = ask(PackageManager.PERMISSION_DENIED);
        answerExplanation(AlertDialog.BUTTON_NEGATIVE);
        controller.destroy();
        assertEquals("denied", results.get(0));

        // another permission asked for the first time gets the first explanation too
        R2RequestPermissionActivity.launchActivity(game, Manifest.permission.CAMERA, callback);
        // Built from the next started intent as in ask, but for CAMERA, which has not been asked
        // for before in this test.
        controller = Robolectric.buildActivity(R2RequestPermissionActivity.class,
                shadowOf(game.getApplication()).getNextStartedActivity()).setup();
        controller.get().onRequestPermissionsResult(5555, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        answerExplanation(AlertDialog.BUTTON_NEGATIVE);
        controller.destroy();
        // Two denials so far, each after the explanation was declined.
        assertEquals("[denied, denied]", results.toString());

        // denied for good: the explanation leads to the app's settings, where it is granted
        controller = ask(PackageManager.PERMISSION_DENIED);
        answerExplanation(AlertDialog.BUTTON_POSITIVE);
        // The positive button starts the app details settings screen, expecting a result back.
        Intent settings = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The permission is granted before the settings result returns. Even with RESULT_CANCELED
        // the callback reports granted, so the outcome follows the permission state, not the
        // result code.
        shadowOf(game.getApplication()).grantPermissions(STORAGE);
        shadowOf(controller.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.destroy();
        assertEquals("granted [" + STORAGE + "]", results.get(2));

        // already granted: answered at once, with no screen
        R2SDK.requestExternalStoragePermission(game, callback);
        // No activity is built here: the callback has already run when the call returns.
        assertEquals("granted [" + STORAGE + "]", results.get(3));
    }

    @Test
    public void rateAppOpensThisAppsStorePage() {
        R2SDK.rateAppInGooglePlay(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.beldevia.lom.google", intent.getDataString());
    }
}
