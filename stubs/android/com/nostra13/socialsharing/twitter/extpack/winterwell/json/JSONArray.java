// Stand-in: replaces the JSONArray class bundled in a social-sharing library
// (package com.nostra13.socialsharing.twitter.extpack.winterwell.json), which the package
// registries do not serve. It is not the real library: it holds only the members the app
// calls and hands the work on to org.json. Failures come as the unchecked
// JSONObject.JSONException.
package com.nostra13.socialsharing.twitter.extpack.winterwell.json;

public class JSONArray {

	private final org.json.JSONArray array;

	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	public JSONObject getJSONObject(int index) {
		try {
			return new JSONObject(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONObject.JSONException(e);
		}
	}

	public String toString() {
		return array.toString();
	}
}
