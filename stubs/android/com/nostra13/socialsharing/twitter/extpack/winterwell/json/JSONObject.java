// Stand-in: replaces the JSONObject class bundled in a social-sharing library
// (package com.nostra13.socialsharing.twitter.extpack.winterwell.json), which the package
// registries do not serve. It is not the real library: it holds only the members the app
// calls and hands the work on to org.json. Failures come as the unchecked JSONException below.
package com.nostra13.socialsharing.twitter.extpack.winterwell.json;

public class JSONObject {

	public static class JSONException extends RuntimeException {
		public JSONException(Throwable cause) {
			super(cause.getMessage(), cause);
		}
	}

	private final org.json.JSONObject object;

	public JSONObject(String text) {
		try {
			object = new org.json.JSONObject(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject object) {
		this.object = object;
	}

	public JSONArray getJSONArray(String key) {
		try {
			return new JSONArray(object.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String key) {
		try {
			return new JSONObject(object.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(String key) {
		try {
			return object.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
