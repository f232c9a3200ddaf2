/*
 * Queries the link between an R2 uid and a third-party account, sent to QUERY_IDS_RELATIONSHIP
 * with a request count of 3. The two constructors choose the lookup direction: one fills only the
 * uid, the other only the third-party user id and type. Each constructor sets the fields it does
 * not use to empty strings.
 */
package com.evrania.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestQueryIdsRelationshipData;
import com.evrania.sdk.entity.response.ResponseQueryIdsRelationshipData;

public class R2IdsRelationshipQuery extends R2ApiRequest<RequestQueryIdsRelationshipData,ResponseQueryIdsRelationshipData>{

	public RequestQueryIdsRelationshipData requestData;
	public ResponseQueryIdsRelationshipData responseData = null;
	
	public R2IdsRelationshipQuery(Context appContext,String r2Uid,R2Callback<ResponseQueryIdsRelationshipData> callback) {
		super(appContext, callback);

        requestData = new RequestQueryIdsRelationshipData(getContext());
        requestData.setR2Uid(r2Uid);
        requestData.setThirdPartyType("");
        requestData.setThirdPartyUserId("");

    }

    /**
     * Lookup by third-party account: the uid is sent as an empty string.
     */
    public R2IdsRelationshipQuery(Context appContext,String thirdPartyUserId,String thirdPartyType,R2Callback<ResponseQueryIdsRelationshipData> callback) {
        super(appContext, callback);

        requestData = new RequestQueryIdsRelationshipData(getContext());
        requestData.setR2Uid("");
        requestData.setThirdPartyUserId(thirdPartyUserId);
        requestData.setThirdPartyType(thirdPartyType);

    }

	@Override
	public ResponseQueryIdsRelationshipData handleResponse(String response) {
		// TextUtils.isEmpty treats null and "" alike; in either case the previous responseData is
		// returned, which is null at first.
		if(!TextUtils.isEmpty(response)) {
			responseData = new ResponseQueryIdsRelationshipData(response);
		}
		
		return responseData;
	}

	@Override
	public RequestQueryIdsRelationshipData requestData() {
		return requestData;
	}

	@Override
	public String requestUrl() {
		return R2RequestURL.QUERY_IDS_RELATIONSHIP.getUrl(appContext);
	}

	@Override
	public int requestTime() {
		return 3;
	}

}
