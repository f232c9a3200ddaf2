/*
 * Checks the page started by R2SDK.startMolPay: the URL it loads from the values passed in, and
 * that leaving the page reports exactly one cancel to the callback. A second page is built from
 * the same intent to show that a later close adds nothing.
 */
package com.evrania.sdk.tpp.molpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evrania.sdk.R2SDK;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.R2Error;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The MOL pay page. */
@RunWith(RobolectricTestRunner.class)
public class R2WebActivityTest {

    @Test
    public void molPayPageLoadsTheGivenValuesAndClosingReachesTheCaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        R2SDK.initApp(app);
        List<String> results = new ArrayList<>();
        R2Callback<String> callback = new R2Callback<String>() {
            @Override
            public void onSuccess(String data) {
                results.add(data);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onError(R2Error error) {
                results.add(error.getCode());
            }
        };
        // Arguments map by position: "1001" ends up as both gameId and userId, "9.99" as
        // developId, "s1" as heroId, "r1" as roleId, and "order 7" as roleName.
        R2SDK.startMolPay(app, "1001", "s1", "r1", "9.99", "order 7", callback);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<R2WebActivity> page = Robolectric.buildActivity(R2WebActivity.class, started).setup();
        // the names shift between R2SDK and R2WebActivity (the values keep their places)
        assertEquals(R2WebActivity.MOLPAY_URL + "?gameId=1001&developId=9.99&roleId=r1&heroId=s1&userId=1001"
                + "&roleName=order+7&os=android", shadowOf(page.get().mWebView).getLastLoadedUrl());

        // Back finishes the page. The cancel is checked only after the pause, stop and destroy
        // steps that follow.
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals("[cancel]", results.toString());
        // the caller hears it once: a page left open again reports nothing more
        page = Robolectric.buildActivity(R2WebActivity.class, started).setup();
        page.get().finish();
        page.pause().stop().destroy();
        assertEquals("[cancel]", results.toString());
    }
}
