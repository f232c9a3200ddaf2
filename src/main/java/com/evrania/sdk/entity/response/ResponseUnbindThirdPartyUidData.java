/*
 * Keeps the raw reply text and exposes the top-level "openid" of an unbind reply.
 */
package com.evrania.sdk.entity.response;

import org.json.JSONObject;

public class ResponseUnbindThirdPartyUidData extends ResponseData {

    private String originalJson;

    public ResponseUnbindThirdPartyUidData(String originalJson) {
        super(originalJson);
        // Assigned after super returns, so originalJson is still null while parseData runs.
        this.originalJson = originalJson;
    }

    @Override
    public void parseData(JSONObject dataJsonObject) {

    }

    public String getOpenId(){
        return rawJsonData.optString("openid","");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
