/*
 * A singleton that fans each tracking call out to a list of tracking backends, created by
 * reflection from two asset files. init marks the object ready and builds the list. onResume,
 * onPause and trackPay rebuild the list when it is empty or an entry reports unavailable. The
 * other track methods only use the list that already exists, so they do nothing before init has
 * built it. Each backend call has its own try block, so one failing backend does not stop the
 * rest.
 */
package com.evrania.sdk.track;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.AssetsFileUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2ReflectHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class R2TrackApi implements TrackApiInterface {

	/**
	 * define
	 */
	private static final String _TRACKING_CONFIG_DATA_FILE_NAME_ = "r2sdk_tracking_config_data";
	private static final String _EVENT_CONFIG_DATA_FILE_NAME_ = "r2sdk_event_config_data";
	/**
	 * Joined with a backend's api_class value to form the fully qualified class name to load.
	 */
	private static final String _API_PREFIX_ = "com.evrania.sdk.tracking";

	/**
	 * vars
	 */
	private boolean isInitOk = false;
	/**
	 * volatile is needed for the double-checked locking in getInstance to publish a fully built
	 * object.
	 */
	private volatile static R2TrackApi instance;
	/**
	 * Null or empty means no backend is ready; createApis replaces the whole list when it
	 * rebuilds.
	 */
	private volatile ArrayList<TrackApiInterface> apis;

	/**
	 * constructor
	 */
	private R2TrackApi() {
		;
	}

	/**
	 * singleton
	 */
	public static R2TrackApi getInstance() {
		if (instance == null) {
			synchronized (R2TrackApi.class) {
				// The second check inside the lock keeps two threads that both saw null from each
				// creating an instance.
				if (instance == null) {
					instance = new R2TrackApi();
				}
			}
		}
		return instance;
	}

	/**
	 * create support apis
	 */
	private void createApis(Context context) {
		// check
		if (!isInitOk) {
			// Until init has run, calls from onResume, onPause and trackPay return here without
			// loading any backend.
			R2Logger.e("R2TrackApi not init !!!");
			return;
		}

		// check
		if (apis != null && apis.size() > 0) {
			// One null entry, one unavailable entry or one thrown exception drops the whole list,
			// so every backend is recreated from the assets, not just the bad one.
			for (int i = 0; i < apis.size(); i++) { // maybe some api has been destory
				try {
					TrackApiInterface item = apis.get(i);
					if (item == null || !item.isAvailable()) {
						apis.clear();
						apis = null;
						break;
					}
				} catch (Exception e) {
					apis.clear();
					apis = null;
					e.printStackTrace();
					break;
				}
			}
		}

		// check 2
		if (apis != null && apis.size() > 0) {
			// The list survived the check, so the existing backends are reused and the assets are
			// not read again.
			return;
		}

		// create apis instance
		apis = new ArrayList<TrackApiInterface>();

		// get event configuration data
		JSONObject eventConfigJsonObj = null;
		// An empty or unparsable file leaves eventConfigJsonObj null, and that null is passed to
		// every backend constructor.
		String eventConfigData = AssetsFileUtil.readContent(context, _EVENT_CONFIG_DATA_FILE_NAME_);
		if (!TextUtils.isEmpty(eventConfigData)) {
			R2Logger.i("event_config_data => " + eventConfigData);
			try {
				eventConfigJsonObj = new JSONObject(eventConfigData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing or empty event config is only logged; backend creation still goes ahead.
		if (eventConfigJsonObj == null || (eventConfigJsonObj != null && eventConfigJsonObj.length() <= 0)) {
			R2Logger.e("failed to create the eventConfigJsonObj");
		}

		// get configuration data
		String configData = AssetsFileUtil.readContent(context, _TRACKING_CONFIG_DATA_FILE_NAME_);
		if (!TextUtils.isEmpty(configData)) {
			R2Logger.i("tracking_config_data => " + configData);
			try {
				// Each top-level key names a backend, and its value must be a non-empty object
				// with activated true and a non-empty api_class; a missing activated counts as
				// false, so that entry is skipped.
				JSONObject jsonObj = new JSONObject(configData);
				if (jsonObj != null && jsonObj.length() > 0) {
					Iterator<String> keys = jsonObj.keys();
					while (keys.hasNext()) {
						String apiName = keys.next();
						JSONObject apiJsonObj = jsonObj.optJSONObject(apiName);
						if (apiJsonObj != null && apiJsonObj.length() > 0) {
							boolean activated = apiJsonObj.optBoolean("activated", false);
							String apiClassName = apiJsonObj.optString("api_class", "");
							if (activated && !TextUtils.isEmpty(apiClassName)) {
								// For example, api_class "Foo" loads com.evrania.sdk.tracking.Foo.
								// It needs a (Context, JSONObject, JSONObject) constructor.
								String apiClass = _API_PREFIX_ + "." + apiClassName;
								// A null result is skipped. A class that does not implement
								// TrackApiInterface fails the cast below, and the catch then ends
								// the loop, keeping only the backends added before it.
								Object instance = R2ReflectHelper.getInstance(apiClass, new Class[] { Context.class, JSONObject.class, JSONObject.class }, new Object[] { context, apiJsonObj, eventConfigJsonObj });
								if (instance != null) {
									R2Logger.i("=> [ api(" + apiName + ") is created ]");
									apis.add((TrackApiInterface) instance);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				R2Logger.e("createApis exception: " + e);
				e.printStackTrace();
			}
		} else {
			R2Logger.e("tracking_config_data is null(empty)");
		}
	}

	@Override
	public void init(Context context, JSONObject config) {
		R2Logger.i("R2TrackApi.init(...) called");
		// Set before createApis so that the first build can pass its guard; nothing in this class
		// resets it.
		isInitOk = true;

		JSONObject emptyJsonObj = new JSONObject();
		// A null or empty config is replaced with a new empty object, so backends never receive
		// null from here.
		if (config == null || (config != null && config.length() <= 0))
			config = emptyJsonObj;

		// create apis
		createApis(context);

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					// Backends rebuilt later by onResume, onPause or trackPay get their next call
					// directly, without this init call.
					api.init(context, config);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume(Activity activity, TrackEvent event) {
		R2Logger.i("R2TrackApi.onResume(...) called");

		// create apis
		createApis(activity.getApplication());

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					api.onResume(activity, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPause(Activity activity, TrackEvent event) {
		R2Logger.i("R2TrackApi.onPause(...) called");

		// create apis
		createApis(activity.getApplication());

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					api.onPause(activity, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackRegister(Context context, TrackEvent event) {
		// No createApis call here, so before init, or after the list has been dropped, this method
		// does nothing.
		R2Logger.i("R2TrackApi.trackRegister(...) called");

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					api.trackRegister(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackLogin(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackLogin(...) called");

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					api.trackLogin(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackPurchase(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackPurchase(...) called");

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					api.trackPurchase(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackFirstCharge(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackFirstCharge(...) called");

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					api.trackFirstCharge(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackPay(Context context, TrackEvent event) {
		// Unlike the other track methods, trackPay rebuilds the backend list first, just like
		// onResume and onPause.
		R2Logger.i("R2TrackApi.trackPay(...) called");

		// create apis
		createApis(context);

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					api.trackPay(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackLevelUp(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackLevelUp(...) called");

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					api.trackLevelUp(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackRoleCreated(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackRoleCreated(...) called");

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					api.trackRoleCreated(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void trackCustomEvent(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.trackCustomEvent(...) called");

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					api.trackCustomEvent(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void logout(Context context, TrackEvent event) {
		R2Logger.i("R2TrackApi.logout(...) called");

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					api.logout(context, event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void exit(Activity activity, TrackEvent event, R2Callback<String> callback) {
		R2Logger.i("R2TrackApi.exit(...) called");

		// call apis
		if (apis != null && apis.size() > 0) {
			for (int i = 0; i < apis.size(); i++) {
				TrackApiInterface api = apis.get(i);
				try {
					// The same callback object is passed to each backend in turn.
					api.exit(activity, event, callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean isAvailable() {
		// The facade itself always reports available.
		return true;
	}
}
