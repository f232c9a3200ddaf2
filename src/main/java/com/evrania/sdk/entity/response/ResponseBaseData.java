/*
 * Uses the shared code, message and data parsing of ResponseData without adding any fields of its
 * own.
 */
package com.evrania.sdk.entity.response;

import org.json.JSONObject;

public class  ResponseBaseData extends ResponseData{

    public ResponseBaseData(String originalServerResponseString) {
        super(originalServerResponseString);
    }

    @Override
    public void parseData(JSONObject dataJsonObject) {

    }
}
