/*
 * Validates the arguments, wraps the request data, URL prefix and retry count in an
 * AdapterRequest, and sends it synchronously through NetworkService.
 */
package com.evrania.sdk.network;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.request.AdapterRequest;
import com.evrania.sdk.entity.request.RequestData;

public class NetworkImpl {

	public static String request_with_times(RequestData data, String prefixUrl, int times) {
		// A null request, or a null or empty prefix, returns null before any logging or network
		// work.
		if (data == null || prefixUrl == null || "".equals(prefixUrl)) return null;
		// A non-positive retry count is raised to 1 so that at least one attempt is made.
		if (times <= 0) {
			times = 1;
		}
		R2Logger.i("NetworkImpl(request url) => " + prefixUrl);
		R2Logger.i("NetworkImpl(request data) => " + data.toString());
		AdapterRequest request = new AdapterRequest(data, prefixUrl, times);
		return NetworkService.sendRequest(request);
	}

}
