package com.evrania.sdk.network;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.request.AdapterRequest;
import com.evrania.sdk.entity.request.RequestData;

public class NetworkImpl {

	/**
	 * Returns null for null data or an empty prefix. A times value below 1 becomes a single
	 * attempt.
	 */
	public static String request_with_times(RequestData data, String preffix_url, int times) {
		if (data == null || preffix_url == null || "".equals(preffix_url)) return null;
		if (times <= 0) {
			times = 1;
		}
		R2Logger.i("NetworkImpl(request url) => " + preffix_url);
		R2Logger.i("NetworkImpl(request data) => " + data.toString());
		AdapterRequest request = new AdapterRequest(data, preffix_url, times);
		return NetworkService.sendRequest(request);
	}

}
