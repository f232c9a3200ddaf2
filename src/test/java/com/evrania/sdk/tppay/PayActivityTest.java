package com.evrania.sdk.tppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The web pay page (CodaPay): its JS answer and its close button. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private final List<String> results = new ArrayList<>();

    private PayActivity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        PayActivity.pay(app, url, "codapay", (code, msg) -> results.add(code + ": " + msg));
        return Robolectric.buildActivity(PayActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** the page's views: title bar (back, close, title), progress bar, web view */
    private static ViewGroup views(PayActivity act) {
        return (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void payPageAnswersThroughItsJsCallback() {
        PayActivity act = open("http://127.0.0.1:18080/codapay?order=7");
        WebView page = (WebView) views(act).getChildAt(2);
        assertEquals("http://127.0.0.1:18080/codapay?order=7", shadowOf(page).getLastLoadedUrl());
        // a link that opens a new window loads in this page
        assertFalse(page.getSettings().supportMultipleWindows());
        // an sms link on a device with no SMS app leaves the page open
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(act.wvClient.shouldOverrideUrlLoading(page, "sms:5550100"));
        assertFalse(act.isFinishing());
        // what the page's R2CodaPaySdk.callback(...) reaches
        ((PayActivity) shadowOf(page).getJavascriptInterface("R2CodaPaySdk")).callback("{\"code\":0,\"msg\":\"paid\"}");
        assertEquals("[0: paid]", results.toString());
        assertTrue(act.isFinishing());
    }

    @Test
    public void closeButtonAndAnUnreadableAnswer() {
        PayActivity act = open("http://127.0.0.1:18080/codapay?order=8");
        ((ViewGroup) views(act).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(act.isFinishing());
        open("http://127.0.0.1:18080/codapay?order=9").callback("not json");
        assertEquals("[-404: cancelled, -505: unknown]", results.toString());
    }
}
