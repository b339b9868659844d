package com.braritor.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array that never throws. getJSONObject hands back a view of the stored object, so a
 * change made through it is seen through the array.
 */
public class SafeJSONArray {

	JSONArray array;

	public SafeJSONArray() {
		array = new JSONArray();
	}

	public SafeJSONArray(String text) {
		try {
			array = new JSONArray(text);
		} catch (Exception e) {
			array = new JSONArray();
		}
	}

	SafeJSONArray(JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	public SafeJSONObject getJSONObject(int index) {
		JSONObject value = array.optJSONObject(index);
		return new SafeJSONObject(value != null ? value : new JSONObject());
	}

	public String getString(int index) {
		return array.optString(index);
	}

	public void addJSONObject(SafeJSONObject value) {
		array.put(value.object);
	}

	public void addString(String value) {
		array.put(value);
	}

	/**
	 * Returns the strings of from without value.
	 */
	public SafeJSONArray removeSafeJsonString(String value, SafeJSONArray from) {
		SafeJSONArray result = new SafeJSONArray();
		for (int i = 0; i < from.length(); i++) {
			if (!from.getString(i).equals(value)) {
				result.addString(from.getString(i));
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
