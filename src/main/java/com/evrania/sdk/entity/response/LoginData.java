/*
 * Flattens the top-level fields of one JSON object into a string map for lookup by name.
 */
package com.evrania.sdk.entity.response;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Description : 登录响应中的一组登录数据(token相关或三方账号相关), 按字段名保存
 */
public class LoginData {

    private final Map<String, String> values = new HashMap<>();

    public void parseData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Non-string values are stored in their text form; a second parse merges in and
            // replaces keys of the same name.
            values.put(key, jsonObject.optString(key, ""));
        }
    }

    public String getValue(String key) {
        // Null for a name never parsed.
        return values.get(key);
    }
}
