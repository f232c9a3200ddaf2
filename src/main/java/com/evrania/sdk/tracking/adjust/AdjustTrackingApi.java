/*
 * Bridges the SDK's generic tracking calls to the Adjust SDK. The constructor keeps two JSON
 * configs: tracking settings (app token, sandbox flag) read by init, and an event map that turns
 * SDK event kinds into Adjust event tokens. Registration, login and first-charge look up their
 * token under a fixed key, pay looks up a per-product token plus revenue, and purchase, level-up,
 * role-created and custom events use the TrackEvent's own id as the token. onResume and onPause
 * forward activity lifecycle to Adjust's session tracking.
 */
package com.evrania.sdk.tracking.adjust;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.track.TrackApiInterface;
import com.evrania.sdk.track.TrackEvent;

import org.json.JSONObject;

/***
 * Support For Adjust(https://www.adjust.com/)
 */
public class AdjustTrackingApi implements TrackApiInterface {
    private Context context;

    private JSONObject tracking_config_json_obj;
    private JSONObject event_config_json_obj;

    public AdjustTrackingApi(Context context, JSONObject config_json_obj, JSONObject event_config_json_obj) {
        this.context = context;

        this.tracking_config_json_obj = config_json_obj;
        this.event_config_json_obj = event_config_json_obj;

        // Null configs become empty objects, so every later opt* lookup returns its default
        // instead of throwing.
        if (this.tracking_config_json_obj == null) {
            this.tracking_config_json_obj = new JSONObject();
        }

        if (this.event_config_json_obj == null) {
            this.event_config_json_obj = new JSONObject();
        }
    }

    @Override
    public void init(Context context, JSONObject info) {
        R2Logger.i("AdjustTrackingApi.init(...) called");

        //1.Init Adjust
        String appToken = this.tracking_config_json_obj.optString("app_token", "");
        boolean sandbox = false;
        if (this.tracking_config_json_obj.optBoolean("sandbox", false)) {
            sandbox = true;
            R2Logger.e("Adjust Sandbox Is On");
        }

        if (!TextUtils.isEmpty(appToken)) {

            R2Logger.i("Adjust Init, appToken = " + appToken);

            // With sandbox false, or absent from the config, events go to the production
            // environment.
            String environment = sandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config = new AdjustConfig(context, appToken, environment);
            config.setLogLevel(LogLevel.VERBOSE);

            // Uses the context passed to init, not the one stored by the constructor.
            Adjust.onCreate(config);
        } else {
            R2Logger.e("Adjust Is Not Initialized, appToken is null(empty)");
        }
    }

    @Override
    public void onResume(Activity activity, TrackEvent event) {
        R2Logger.i("AdjustTrackingApi.onResume(...) called");

        Adjust.onResume();
    }

    @Override
    public void onPause(Activity activity, TrackEvent event) {
        R2Logger.i("AdjustTrackingApi.onPause(...) called");

        Adjust.onPause();
    }

    @Override
    public void trackRegister(Context context, TrackEvent event) {
        R2Logger.i("AdjustTrackingApi.trackRegister(...) called");

        if (event == null)
            return;

        R2Logger.i("registration event => " + event.toString());

        // The "registration" entry is expected to look like {"id": "<adjust token>"}; without it
        // nothing is sent, and an empty id is dropped by adjustTrackEvent.
        JSONObject config = event_config_json_obj.optJSONObject("registration");
        if (config != null) {
            String token = config.optString("id", "");
            R2Logger.i("Adjust Track Register called");
            adjustTrackEvent(token);
        }
    }

    @Override
    public void trackLogin(Context context, TrackEvent event) {
        R2Logger.i("AdjustTrackingApi.trackLogin(...) called");

        if (event == null)
            return;

        R2Logger.i("login event => " + event.toString());

        JSONObject config = event_config_json_obj.optJSONObject("login");
        if (config != null) {
            String token = config.optString("id", "");
            R2Logger.i("Adjust Track Login called");
            adjustTrackEvent(token);
        }
    }

    @Override
    public void trackPurchase(Context context, TrackEvent event) {
        R2Logger.i("AdjustTrackingApi.trackPurchase(...) called");

        if (event == null)
            return;

        R2Logger.i("event => " + event.toString());

        // The event id goes straight into an AdjustEvent with no revenue and no config lookup,
        // unlike trackPay.
        String token = event.getId();

        AdjustEvent adjustEvent = new AdjustEvent(token);

        R2Logger.i("Adjust Track Purchase Event => [ token = " + token + " ]");
        Adjust.trackEvent(adjustEvent);
    }

    @Override
    public void trackFirstCharge(Context context, TrackEvent event) {
        R2Logger.i("AdjustTrackingApi.trackFirstCharge(...) called");

        if (event == null)
            return;

        R2Logger.i("first_charge event => " + event.toString());

        JSONObject config = event_config_json_obj.optJSONObject("first_charge");
        if (config != null) {
            String token = config.optString("id", "");
            R2Logger.i("Adjust Track First Charge called");
            adjustTrackEvent(token);
        }
    }

    @Override
    public void trackPay(Context context, TrackEvent event) {
        R2Logger.i("AdjustTrackingApi.trackPay(...) called");

        if (event == null)
            return;

        R2Logger.i("event => " + event.toString());

        // Both values come from the event's params; an empty order id is allowed, but an empty
        // product id stops tracking.
        String product_id = event.getParam("product_id", "");
        String orderId = event.getParam("order_id", "");

        if (TextUtils.isEmpty(product_id)) {
            R2Logger.e("Cannot Track without the product id");
            return;
        }

        //check pay events only
        JSONObject pay_events = event_config_json_obj.optJSONObject("pay");
        JSONObject product_config = null;
        if (pay_events != null) {
            product_config = pay_events.optJSONObject(product_id);
        }

        if (product_config != null) {
            String token = product_config.optString("id", "");
            String product_name = product_config.optString("name", product_id);
            // Revenue is read as a string and parsed, so both "0.99" and 0.99 in the JSON give
            // 0.99. A missing value gives 0.0, and a non-numeric string throws
            // NumberFormatException out of this method.
            double revenue = Double.valueOf(product_config.optString("revenue", "0"));
            String currency = product_config.optString("currency", "USD");

            AdjustEvent adjustEvent = new AdjustEvent(token);

            adjustEvent.setRevenue(revenue, currency);

            // Adjust uses the order id to recognise repeated reports of the same revenue event.
            if (!TextUtils.isEmpty(orderId)) {
                adjustEvent.setOrderId(orderId);
            }

            R2Logger.i("Adjust Track Pay(Revenue) => [ token = " + token + ", money = " + revenue + ", currency = " + currency + " ]");
            Adjust.trackEvent(adjustEvent);
        } else {
            R2Logger.e("failed to Track Pay(Revenue)," +
                    "cannot find the product configuration");
        }
    }

    @Override
    public void trackLevelUp(Context context, TrackEvent event) {
        R2Logger.i("AdjustTrackingApi.trackLevelUp(...) called");

        if (event == null)
            return;

        R2Logger.i("level up event => " + event.toString());
        // The event id is the Adjust token here; an empty id sends nothing.
        adjustTrackEvent(event.getId());
    }

    @Override
    public void trackRoleCreated(Context context, TrackEvent event) {
        R2Logger.i("AdjustTrackingApi.trackRoleCreated(...) called");

        if (event == null)
            return;

        R2Logger.i("role created event => " + event.toString());
        adjustTrackEvent(event.getId());
    }

    @Override
    public void trackCustomEvent(Context context, TrackEvent event) {
        R2Logger.i("AdjustTrackingApi.trackCustomEvent(...) called");

        if (event == null)
            return;

        R2Logger.i("Game Custom Event => " + event.toString());
        adjustTrackEvent(event.getId());
    }

    @Override
    public void logout(Context context, TrackEvent event) {

    }

    @Override
    public void exit(Activity activity, TrackEvent event, R2Callback<String> callback) {

    }

    @Override
    public boolean isAvailable() {
        // True only when the tracking config has at least one key; a null config from the
        // constructor was replaced by an empty one, so this returns false.
        return tracking_config_json_obj != null && tracking_config_json_obj.length() > 0;
    }

    /****
     * Send Track Event To Adjust
     * @param token
     */
    private void adjustTrackEvent(String token) {
        // Null or empty tokens are dropped silently, which is how unset "id" entries in the event
        // config are skipped.
        if (!TextUtils.isEmpty(token)) {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            R2Logger.i("Adjust.trackEvent(...) => " + token);
            Adjust.trackEvent(adjustEvent);
        }
    }
}
