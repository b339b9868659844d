/*
 * Receives the body of a finished PostRequest2, or an empty string when the request failed.
 */
package com.braritor.greenschool.background;

public interface AsyncTaskCallBack {
	void onRequestComplete(String response);
}
