/*
 * Builds the server request that binds a third-party user id to an R2 uid. The constructor fills a
 * request entity once. The overrides hand that entity, the bind URL and a single-attempt count to
 * the R2ApiRequest base. handleResponse turns the raw reply string into a response object.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Checker;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;

// 第三方UID绑定到R2UID
public class R2ThirdPartyUidBind extends R2ApiRequest<RequestBindThirdPartyUidData, ResponseBindThirdPartyUidData> {
	// model entity
	RequestBindThirdPartyUidData requestData = null;
	/**
	 * Holds the last parsed reply. It starts as null and is only replaced when a non-empty reply
	 * arrives.
	 */
	ResponseBindThirdPartyUidData responseData = null;

	public R2ThirdPartyUidBind(Context context, String r2Uid, String thirdPartyUserId, String thirdPartyType,
							   R2Callback<ResponseBindThirdPartyUidData> callback) {
		super(context, callback);

		requestData = new RequestBindThirdPartyUidData(getContext());
		requestData.setR2Uid(r2Uid);
		requestData.setThirdPartyUserId(thirdPartyUserId);
		requestData.setThirdPartyType(thirdPartyType);
	}

	@Override
	public ResponseBindThirdPartyUidData handleResponse(String response) {
		// For a null or empty reply no object is built, so the method returns whatever
		// responseData already held: null on the first call, or the previous parse if it was
		// called before.
		if (R2Checker.isStringNotNullAndEmpty(response)) {
			responseData = new ResponseBindThirdPartyUidData(response);
		}

		return responseData;
	}

	@Override
	public RequestBindThirdPartyUidData requestData() {
		return requestData;
	}

	@Override
	public String requestUrl() {
		// The URL is looked up through appContext each time it is asked for, not stored at
		// construction.
		return R2RequestURL.BIND_THIRD_PARTY_UID_TO_R2_UID.getUrl(appContext);
	}

	@Override
	public int requestTime() {
		return 1; // 表示只请求1次
	}
}
