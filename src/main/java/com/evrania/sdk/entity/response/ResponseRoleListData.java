/*
 * Exposes the role list from a server reply as text, without parsing its entries.
 */
package com.evrania.sdk.entity.response;

import android.text.TextUtils;

import org.json.JSONObject;

public class ResponseRoleListData extends ResponseData {
    private static final String _ROLE_LIST_DATA_ = "list";

    public ResponseRoleListData(String originalServerResponseString) {
        super(originalServerResponseString);
    }

    @Override
    public void parseData(JSONObject dataJsonObject) {
    }

    //------------------------------

    /**
     * @return the "list" value from "data", falling back to the top-level "list"
     * */
    public String getRoleList() {
        JSONObject data = getData();
        String roleList = data!=null?data.optString(_ROLE_LIST_DATA_,""):"";
        // When "list" is a JSON array, optString returns its JSON text; the value in data wins
        // when it is non-empty.
        return TextUtils.isEmpty(roleList)?rawJsonData.optString(_ROLE_LIST_DATA_,""):roleList;
    }
}
