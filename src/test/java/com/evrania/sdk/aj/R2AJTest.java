/*
 * Checks that R2AJ forwards to Adjust. AdjustRecorder logs each init, trackEvent and getAdid call
 * and answers "adid-recorded" for the ad id. A purchase must become one trackEvent carrying the
 * token, amount, currency, order id and params, and the whole call list is compared as one string.
 * The recorder is released in finally, including when an assertion fails.
 */
package com.evrania.sdk.aj;

import static org.junit.Assert.assertEquals;

import com.evrania.sdk.track.AdjustRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class R2AJTest {
    @Test
    public void adjustIsReachedByName() {
        AdjustRecorder adjust = new AdjustRecorder();
        try {
            R2AJ.getInstance().init(RuntimeEnvironment.getApplication(), "r2sdkapptokn", "sandbox");
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", "u1");
            R2AJ.getInstance().trackInAppPurchase("r2pay1", 2.5, "USD", "order-1", params);
            assertEquals("adid-recorded", R2AJ.getInstance().getAdid());
            assertEquals("[init r2sdkapptokn sandbox, trackEvent r2pay1 2.5 USD order-1 {uid=u1}, getAdid]",
                    adjust.calls().toString());
        } finally {
            adjust.release();
        }
    }
}
