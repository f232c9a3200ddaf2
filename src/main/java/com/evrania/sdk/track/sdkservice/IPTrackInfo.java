package com.evrania.sdk.track.sdkservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One kept track event ({"data":{...},"event_id":..,"type":"event"}). A store holds a JSON array of
 * them, which PollingService sends as one batch.
 */
public class IPTrackInfo {
    private final JSONObject json;

    private IPTrackInfo(JSONObject json) {
        this.json = json;
    }

    public static IPTrackInfo newIPTrackInfoWithJson(String json) throws JSONException {
        return new IPTrackInfo(new JSONObject(json));
    }

    /**
     * The list is mutable: saveData appends the new event to it.
     */
    public static List<IPTrackInfo> getIPTrackInfoList(String stored) throws JSONException {
        JSONArray array = new JSONArray(stored);
        List<IPTrackInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new IPTrackInfo(array.getJSONObject(i)));
        }
        return list;
    }

    public static String setIPTracksToString(List<IPTrackInfo> list) {
        JSONArray array = new JSONArray();
        for (IPTrackInfo info : list) {
            array.put(info.json);
        }
        return array.toString();
    }
}
