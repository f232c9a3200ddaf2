package com.evrania.sdk.google.iab.entity;

import org.json.JSONObject;

/**
 * The purchase payload: the user id and the SDK order number (cno) of a Google purchase, kept as a
 * JSON string so that a recovered purchase can be matched back to its order.
 */
public class GooglePayLoad {

    private static final String USER_ID = "userid";
    private static final String CNO = "cno";

    private String userid = "";
    private String cno = "";

    /**
     * Bad or empty input leaves both values empty.
     */
    public GooglePayLoad(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            userid = obj.optString(USER_ID, "");
            cno = obj.optString(CNO, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String toJSONStr(String userId, String cno) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(USER_ID, userId == null ? "" : userId);
            obj.put(CNO, cno == null ? "" : cno);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public String getUserid() {
        return userid;
    }

    public String getCno() {
        return cno;
    }
}
