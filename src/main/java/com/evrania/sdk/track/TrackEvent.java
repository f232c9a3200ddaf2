/*
 * A tracking event that holds an id, a name and a flat JSON object of parameters, plus constants
 * for the standard event ids and parameter keys. setParam writes into the JSON object.
 * getParamsAsHashMap and getParamsAsBundle copy it into a map or a Bundle, keeping only non-empty
 * string forms of the values. toString shows all three parts.
 */
package com.evrania.sdk.track;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class TrackEvent {

	/**
	 * Tracking event ID
	 */
	public static final String EVENT_REGISTRATION = "registration";
	public static final String EVENT_LOGIN = "login";
	public static final String EVENT_PURCHASE = "purchase";
	public static final String EVENT_FIRST_CHARGE = "first_charge";
	public static final String EVENT_PAY = "pay";
	public static final String EVENT_LEVEL_UP = "level_up";
	public static final String EVENT_CREATE_ROLE = "create_role";

	/**
	 * Event key
	 */
	public static final String EVENT_KEY_ROLE_NAME = "role_name";
	public static final String EVENT_KEY_LEVEL = "level";
	public static final String EVENT_KEY_ID = "id";
	public static final String EVENT_KEY_NAME = "name";
	public static final String EVENT_KEY_LOGIN_TYPE = "login_type";
	public static final String EVENT_KEY_ORDER_ID = "order_id";
	public static final String EVENT_KEY_REVENUE = "revenue";
	public static final String EVENT_KEY_CURRENCY = "currency";
	public static final String EVENT_KEY_PRODUCT_ID = "product_id";
	public static final String EVENT_KEY_REGISTRATION_TYPE = "reg_type";

	/**
	 * Tracking event data
	 */
	public JSONObject paramsJsonObj = null;
	private String id = "";
	private String name = "";

	/**
	 * constructors
	 */
	public TrackEvent() {
		paramsJsonObj = new JSONObject();
	}

	/**
	 * id and name are stored as given, so null is possible here, unlike the "" defaults.
	 */
	public TrackEvent(String id, String name) {
		super();
		this.id = id;
		this.name = name;
		paramsJsonObj = new JSONObject();
	}

	/**
	 * setter & getter
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * params
	 */
	public void setParam(String key, String value) {
		try {
			// A null or empty key or value is ignored, so setParam("level", "") leaves any earlier
			// level value in place.
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				paramsJsonObj.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getParam(String key, String defaultValue) {
		// Returns the stored value as a string, or defaultValue when the key is absent.
		return paramsJsonObj.optString(key, defaultValue);
	}

	public HashMap<String, Object> getParamsAsHashMap() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		Iterator<String> iterator = paramsJsonObj.keys();
		if (iterator != null) {
			while (iterator.hasNext()) {
				String key = iterator.next();
				// optString turns non-string values into text, so a stored number 5 becomes "5".
				// Entries whose text is empty are dropped, so every value in the map is a String.
				String value = paramsJsonObj.optString(key, "");
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					hashMap.put(key, value);
				}
			}
		}
		return hashMap;
	}

	public Bundle getParamsAsBundle() {
		Bundle bundle = new Bundle();
		Iterator<String> iterator = paramsJsonObj.keys();
		if (iterator != null) {
			while (iterator.hasNext()) {
				String key = iterator.next();
				// The same filter as in getParamsAsHashMap, so both copies hold the same entries.
				String value = paramsJsonObj.optString(key, "");
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					bundle.putString(key, value);
				}
			}
		}
		return bundle;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TrackEvent [");
		sb.append(" ID = " + id + ", ");
		sb.append("Name = " + name + ", ");
		sb.append("Params: " + paramsJsonObj.toString());
		sb.append(" ]");
		return sb.toString();
	}
}
