/*
 * Wraps org.json's JSONObject so that every read goes through the opt methods and returns a
 * default instead of throwing. Nested objects and arrays are wrapped around the stored values, so
 * writes through them show in this object.
 */
package com.braritor.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object that never throws: bad or null text gives an empty object, and a missing key
 * gives an empty value.
 */
public class SafeJSONObject {

	JSONObject object;

	public SafeJSONObject(String text) {
		try {
			object = new JSONObject(text);
		} catch (Exception e) {
			object = new JSONObject();
		}
	}

	SafeJSONObject(JSONObject object) {
		this.object = object;
	}

	public SafeJSONObject getJSONObject(String name) {
		JSONObject value = object.optJSONObject(name);
		// A missing or non-object value gives a new empty object that is not stored, so writes to
		// it are lost.
		return new SafeJSONObject(value != null ? value : new JSONObject());
	}

	public SafeJSONArray getJSONArray(String name) {
		JSONArray value = object.optJSONArray(name);
		return new SafeJSONArray(value != null ? value : new JSONArray());
	}

	public String getString(String name) {
		// optString also converts non-string values, so 5 reads as "5".
		return object.optString(name);
	}

	public boolean getBoolean(String name) {
		return object.optBoolean(name);
	}

	public int getInt(String name) {
		return object.optInt(name);
	}

	public void putBoolean(String name, boolean value) {
		try {
			object.put(name, value);
		} catch (JSONException e) {

		}
	}

	@Override
	public String toString() {
		return object.toString();
	}
}
