/*
 * Describes a request for NetworkService. Defaults are POST and a single attempt, and subclasses
 * supply the URL, parameters and context.
 */
package com.evrania.sdk.network;

import android.content.Context;

public abstract class NetworkRequestData {
	
	public String getRepresentation() {
		return "NetworkRequestData";
	}
	
	public String getMethod() {
		return "POST";
	}
	
	public abstract String getUrl();
	public abstract String getParams();
	public abstract Context getCtx();
	
	public int getRequestTimes() {
		return 1;
	}
}
