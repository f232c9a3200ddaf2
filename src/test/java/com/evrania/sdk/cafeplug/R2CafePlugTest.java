/*
 * Checks that R2CafePlug's home screen uses both the client id and the user id given to
 * syncGameUserId. After init, sync and startHome on a bare activity, the latest alert dialog's
 * message must contain "client-1" and "uid-9".
 */
package com.evrania.sdk.cafeplug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class R2CafePlugTest {
    @Test
    public void cafeHomeOpensWithTheSyncedGameUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        R2CafePlug.getInstance().init(activity, "client-1", "secret-1", 28290);
        R2CafePlug.getInstance().syncGameUserId(activity, "uid-9");
        R2CafePlug.getInstance().startHome(activity);
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(text, text.contains("client-1") && text.contains("uid-9"));
    }
}
