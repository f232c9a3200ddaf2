/*
 * Contract for one tracking backend. It gets its JSONObject config through init, then activity
 * lifecycle hooks and one method per game event, each handed a TrackEvent, plus logout, exit and
 * an availability check.
 */
package com.evrania.sdk.track;

import android.app.Activity;
import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;

import org.json.JSONObject;

/**
 * A tracking api: R2TrackApi forwards every call to the apis named in the tracking config asset.
 */
public interface TrackApiInterface {

	void init(Context context, JSONObject config);

	void onResume(Activity activity, TrackEvent event);

	void onPause(Activity activity, TrackEvent event);

	void trackRegister(Context context, TrackEvent event);

	void trackLogin(Context context, TrackEvent event);

	void trackPurchase(Context context, TrackEvent event);

	void trackFirstCharge(Context context, TrackEvent event);

	void trackPay(Context context, TrackEvent event);

	void trackLevelUp(Context context, TrackEvent event);

	void trackRoleCreated(Context context, TrackEvent event);

	void trackCustomEvent(Context context, TrackEvent event);

	void logout(Context context, TrackEvent event);

	/**
	 * exit is the only method that answers through a callback; every other call returns nothing.
	 */
	void exit(Activity activity, TrackEvent event, R2Callback<String> callback);

	boolean isAvailable();
}
