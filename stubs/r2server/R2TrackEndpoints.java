package r2server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static r2server.R2StandInServer.answer;

/**
 * Track endpoints of the stand-in server: "api/single" (one event) and "api/muti" (a batch of kept
 * events). Both take appId, data (JSON), sign and timestamp, signed as
 * md5("appId=" + appId + "&data=" + data + "&timestamp=" + timestamp + key) with the key of the
 * appId (the client's R2_TRACK_APPID / R2_TRACK_SECRET_KEY placeholders). Received events are kept
 * in order; an event whose event_id was already received is not kept again, and a batch of only
 * such events is answered with code 6.
 */
public class R2TrackEndpoints {

    private static final String TRACK_APPID = "YOUR_TRACK_APP_ID";
    private static final String TRACK_SECRET_KEY = "YOUR_TRACK_SECRET_KEY";

    private static List<JSONObject> events;

    static void register() {
        events = new ArrayList<>();
        R2StandInServer.register("api/single", null, r -> receive(r, false));
        R2StandInServer.register("api/muti", null, r -> receive(r, true));
    }

    /** the events received since start(), in order ({"data":{...},"event_id":..,"type":..}) */
    public static List<JSONObject> events() {
        synchronized (R2StandInServer.class) {
            return new ArrayList<>(events);
        }
    }

    private static JSONObject receive(R2StandInServer.Request r, boolean batch) throws Exception {
        String appId = r.get("appId");
        String data = r.get("data");
        if (!TRACK_APPID.equals(appId)) {
            return answer("-102", "unknown appId: " + appId);
        }
        String sign = R2StandInServer.md5("appId=" + appId + "&data=" + data + "&timestamp=" + r.get("timestamp") + TRACK_SECRET_KEY);
        if (!sign.equals(r.get("sign"))) {
            return answer("-101", "sign error");
        }
        JSONArray items = batch ? new JSONArray(data) : new JSONArray().put(new JSONObject(data));
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optJSONObject("data") == null || items.getJSONObject(i).optString("event_id").isEmpty()) {
                return answer("-103", "event without data or event_id");
            }
        }
        int kept = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            boolean known = false;
            for (JSONObject event : events) {
                known |= event.getString("event_id").equals(item.getString("event_id"));
            }
            if (!known) {
                events.add(item);
                kept++;
            }
        }
        return kept == 0 ? answer("6", "already received") : answer("0", "success");
    }
}
