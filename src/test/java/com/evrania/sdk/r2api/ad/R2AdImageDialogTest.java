/*
 * Drives R2SDK.showAdImage through three paths: shown, refused, and shown again. ShadowDialog is
 * used to spot a newly opened dialog, and a callback records each close or refusal as text. The
 * second call falls inside the interval and is refused. The test then rewinds the saved show time
 * for key r2_ad_welcome by one more than AD_IMAGE_BETWEEN_TIMESTAMP, so the ad qualifies again.
 */
package com.evrania.sdk.r2api.ad;

import static com.evrania.sdk.ScreensTestSupport.await;
import static com.evrania.sdk.ScreensTestSupport.click;
import static com.evrania.sdk.ScreensTestSupport.startGame;
import static com.evrania.sdk.ScreensTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.evrania.sdk.R2SDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import r2server.R2StandInServer;

/** R2SDK.showAdImage: the server's ad, shown at most once in 24 hours, its link opened on a tap. */
@RunWith(RobolectricTestRunner.class)
public class R2AdImageDialogTest {

    /**
     * Outcomes in order. show compares the list's size before and after a call to tell a refusal
     * from an opened dialog.
     */
    private final List<String> results = new ArrayList<>();
    private final R2AdCallback callback = new R2AdCallback() {
        @Override
        public void onAdClosed(boolean linkOpened) {
            results.add("closed, link opened: " + linkOpened);
        }

        @Override
        public void onAdNotShown(String reason) {
            // The reason text is dropped so that the assertions do not depend on it.
            results.add("not shown");
        }
    };

    @After
    public void tearDown() {
        R2StandInServer.stop();
    }

    /** Shows the ad, if it is to be shown, and returns the dialog (null when not shown). */
    private Dialog show(Activity activity) throws InterruptedException {
        // The dialog that was latest before the call. A different latest dialog afterwards means
        // this call opened one.
        Dialog before = ShadowDialog.getLatestDialog();
        int n = results.size();
        R2SDK.showAdImage(activity, callback);
        // Either outcome ends the wait: a new callback result (a refusal) or a new latest dialog.
        await(() -> results.size() > n || ShadowDialog.getLatestDialog() != before);
        // A new recorded result means the ad was refused, so null is returned even though some
        // earlier dialog may still be the latest.
        return results.size() > n ? null : ShadowDialog.getLatestDialog();
    }

    @Test
    public void adIsShownOnceIn24HoursAndItsLinkOpens() throws Exception {
        Activity activity = startGame();
        Dialog ad = show(activity);
        assertTrue(ad instanceof R2AdImageDialog);
        assertNotNull(((ImageView) view(ad, "r2_ad_image_iv")).getDrawable());
        // Tapping the image closes the ad and reports linkOpened true. The link is started from
        // the Application, which is where the test then looks for it.
        click(ad, "r2_ad_image_iv");
        assertEquals("closed, link opened: true", results.get(0));
        Intent link = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:18080/terms", link.getDataString());

        // This second call falls within the interval, so no dialog opens and the not-shown result
        // is recorded.
        assertEquals(null, show(activity));
        assertEquals("not shown", results.get(1));

        // a day later it is shown again; closing it opens nothing
        R2AdUtils.saveTimestampForShowingAdImage(activity, "r2_ad_welcome", R2AdUtils.getNowTimestamp() - (R2AdImage.AD_IMAGE_BETWEEN_TIMESTAMP + 1));
        // With the rewound time the ad opens again, and its close button reports linkOpened false.
        click(show(activity), "r2_ad_image_close_bt");
        assertEquals("closed, link opened: false", results.get(2));
    }
}
