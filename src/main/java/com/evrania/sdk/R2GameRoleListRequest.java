/*
 * Role list call for the user id set through setR2Uid, sent to GAME_ROLE_LIST with a request count
 * of 1.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestRoleListData;
import com.evrania.sdk.entity.response.ResponseRoleListData;

public class R2GameRoleListRequest extends R2ApiRequest<RequestRoleListData, ResponseRoleListData> {

	ResponseRoleListData responseData = null;
	/**
	 * This initializer runs after super(...) has stored the context. getContext() therefore
	 * already returns the application context here, or null if a null context was passed.
	 */
	RequestRoleListData requestData = new RequestRoleListData(getContext());

	public R2GameRoleListRequest(Context context, R2Callback<ResponseRoleListData> callback) {
		super(context, callback);
	}

	public void setR2Uid(String r2uid) {
		requestData.setR2Uid(r2uid);
	}

	@Override
	public ResponseRoleListData handleResponse(String response) {
		if (response != null && !"".equals(response)) {
			responseData = new ResponseRoleListData(response);
		}

		return responseData;
	}

	@Override
	public RequestRoleListData requestData() {
		return requestData;
	}

	@Override
	public String requestUrl() {
		return R2RequestURL.GAME_ROLE_LIST.getUrl(appContext);
	}

	@Override
	public int requestTime() {
		return 1;
	}
}
