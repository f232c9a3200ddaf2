/*
 * Builds the server request that removes a third-party account type from an R2 uid. The
 * constructor fills a request entity once. The overrides give the R2ApiRequest base that entity,
 * the unbind URL and one attempt. handleResponse turns the raw reply string into a response
 * object.
 */
package com.evrania.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestUnbindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseUnbindThirdPartyUidData;

// 第三方账号解除绑定
public class R2ThirdPartyUidUnbind extends R2ApiRequest<RequestUnbindThirdPartyUidData, ResponseUnbindThirdPartyUidData> {
	// model entity
	ResponseUnbindThirdPartyUidData responseData = null;
	/**
	 * Filled only in the constructor with the uid and type, then returned unchanged by
	 * requestData().
	 */
	RequestUnbindThirdPartyUidData requestData;

	public R2ThirdPartyUidUnbind(Context context, String r2Uid, String thirdPartyType, R2Callback<ResponseUnbindThirdPartyUidData> callback) {
		super(context, callback);

		requestData = new RequestUnbindThirdPartyUidData(getContext());
		requestData.setR2Uid(r2Uid);
		requestData.setThirdPartyType(thirdPartyType);
	}

	@Override
	public ResponseUnbindThirdPartyUidData handleResponse(String response) {
		// TextUtils.isEmpty treats both null and "" as empty. In that case the field keeps its
		// earlier value, which is null unless a previous reply was parsed.
		if (! TextUtils.isEmpty(response)) {
			responseData = new ResponseUnbindThirdPartyUidData(response);
		}
		return responseData;
	}

	@Override
	public RequestUnbindThirdPartyUidData requestData() {
		return requestData;
	}

	@Override
	public String requestUrl() {
		// The unbind URL is resolved from appContext on every call.
		return R2RequestURL.UNBIND_THIRD_PARTY_UID_TO_R2_UID.getUrl(appContext);
	}

	@Override
	public int requestTime() {
		return 1; // 表示只请求1次
	}
}
