package com.evrania.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.unity3d.player.RTwoSdk;
import com.unity3d.player.XYUnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import r2server.R2StandInServer;

/** Steps shared by the tests of the SDK's screens. */
public class ScreensTestSupport {

    /** Starts the stand-in server and the game, and runs the game's Init. */
    public static Activity startGame() throws Exception {
        R2StandInServer.start();
        Activity activity = Robolectric.buildActivity(XYUnityPlayerActivity.class).setup().get();
        RTwoSdk.Init();
        return activity;
    }

    /** runs the main looper until done (the first billing, database and network use of a run is slow) */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    public static View view(Dialog dialog, String idName) {
        return dialog.findViewById(ResourceIdUtil.getId(dialog.getContext(), idName));
    }

    public static void click(Dialog dialog, String idName) {
        assertTrue(idName, view(dialog, idName).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Answers the sign-in stand-in's dialog with the account id, as the player would. */
    public static void signIn(String accountId) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.getWindow().getDecorView().findViewWithTag("account_id")).setText(accountId);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
