/*
 * Parses a server reply once, in the constructor, into the raw object, the code, the message and
 * the data object. Subclasses read from rawJsonData and getData afterwards, and parseData is their
 * hook, called during construction. Empty or malformed text yields an empty object, so the getters
 * return "" instead of failing.
 */
package com.evrania.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

public abstract class ResponseData {

    private static final String _CODE_ = "code";

    private static final String _MSG_ = "message";

    private static final String _DATA_ = "data";

    private String code;
    private String msg;
    private JSONObject data;

    /** Origin server response data (Json format)*/
    public volatile JSONObject rawJsonData;

    /** Origin server response string */
    public String originalServerResponseString;

    public String getOriginalServerResponseString() {
        return originalServerResponseString;
    }

    public JSONObject getRawJsonData() {
        return rawJsonData;
    }


    public String getRespValueByKey(String key) {
        if(TextUtils.isEmpty(key)){
            return "";
        }
        if (rawJsonData == null) return "";
        return rawJsonData.optString(key,"");
    }


    /**
     * After this constructor, rawJsonData and data are non-null and code and msg are at least "";
     * originalServerResponseString stays null for null or empty input.
     */
    public ResponseData(String originalServerResponseStr) {
        //initial rawJsonData by the server response text
        if (!TextUtils.isEmpty(originalServerResponseStr)) {
            originalServerResponseString = originalServerResponseStr;
            try {
                rawJsonData = new JSONObject(originalServerResponseStr);
            } catch (Exception e) {
                e.printStackTrace();
                // Malformed JSON is logged and treated like an empty reply, so code and msg fall
                // back to "".
                rawJsonData = null;
            }
        }
        if (rawJsonData == null) {
            rawJsonData = new JSONObject();
        }

        code = rawJsonData.optString(_CODE_,"");
        msg = rawJsonData.optString(_MSG_,"");

            /* parse data */
        try {
            data = rawJsonData.optJSONObject(_DATA_);
            if(data == null) {
                // A missing or non-object "data" becomes an empty object, so subclasses and
                // getRespDataValueByKey get an empty object here, not null.
                data = new JSONObject();
            }
            // Runs inside the superclass constructor, before the subclass field initializers and
            // constructor body; any exception it throws is logged and swallowed.
            parseData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * @return code data
     */
    public String getCode() {
        return code;
    }

    /**
     * @return msg data
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @return data data
     */
    public JSONObject getData() {
        return data;
    }


    /**
     * @return the string value of the key in "data", or "" if absent
     */

    public String getRespDataValueByKey(String key) {
        if(TextUtils.isEmpty(key)){
            return "";
        }

        JSONObject data = getData();
        if(data == null){
            return "";
        }
        // optString turns non-string values into text; for example, a number 5 becomes "5".
        return data.optString(key,"");
    }

    @Override
    public String toString() {
        return "ResponseData => " + rawJsonData.toString();
    }

    public abstract void parseData(JSONObject dataJsonObject);

}
