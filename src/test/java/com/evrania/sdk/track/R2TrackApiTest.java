/*
 * Checks that R2TrackApi sends nothing to Adjust on init or trackPay when its context's assets are
 * the system's, which lack the app's asset files. The singleton is reset by reflection around the
 * test, and AdjustRecorder captures any Adjust call.
 */
package com.evrania.sdk.track;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class R2TrackApiTest {
    @Test
    public void withoutTrackingConfigNoTrackerIsCreated() throws Exception {
        Context noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                // System assets hold none of the app's asset files, so any config read from assets
                // finds nothing.
                return Resources.getSystem().getAssets();
            }
        };
        // The singleton field is cleared before and after, so this test gets a fresh instance and
        // leaves none behind.
        Field instance = R2TrackApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdjustRecorder adjust = new AdjustRecorder();
        try {
            R2TrackApi.getInstance().init(noAssets, null);
            R2TrackApi.getInstance().trackPay(noAssets, new TrackEvent());
            // An empty list means no call reached the recording handler.
            assertEquals("[]", adjust.calls().toString());
        } finally {
            adjust.release();
            instance.set(null, null);
        }
    }
}
