/*
 * Collects form parameters through setParam before execute. It then posts them as one UTF-8
 * urlencoded body to the first URL passed to execute, and reads the whole response as UTF-8 text.
 */
package com.braritor.greenschool.background;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts its params form-encoded off the main thread and hands the body to the callback on the
 * main thread. A failed request hands on "", which SafeJSONObject reads as empty.
 */
public class PostRequest2 extends AsyncTask<String, Void, String> {

	protected Context context;
	private AsyncTaskCallBack callBack;
	private StringBuilder params = new StringBuilder();

	public PostRequest2(Context context, AsyncTaskCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	/**
	 * Joins pairs with '&' and encodes both name and value, and a null value is sent as empty. For
	 * example, ("a b","x") then ("c",null) gives "a+b=x&c=".
	 */
	public void setParam(String name, String value) {
		try {
			if (params.length() > 0) {
				params.append('&');
			}
			params.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Connecting and reading each give up after 30 seconds; a timeout lands in the catch
			// below and yields the empty result.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the copy.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("PostRequest", "request failed: " + e);
			return "";
		}
	}

	@Override
	protected void onPostExecute(String response) {
		callBack.onRequestComplete(response);
	}
}
