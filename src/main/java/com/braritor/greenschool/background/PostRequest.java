/*
 * Wraps PostRequest2 with a MyProgressDialog that is shown before the request and dismissed before
 * the callback runs. Cancelling the dialog cancels the task, and a cancelled AsyncTask skips
 * onPostExecute, so the callback does not run.
 */
package com.braritor.greenschool.background;

import android.content.Context;

import com.braritor.local.classes.MyProgressDialog;

/**
 * A PostRequest2 that shows a progress dialog while it runs.
 */
public class PostRequest extends PostRequest2 {

	private MyProgressDialog pd;

	public PostRequest(Context context, AsyncTaskCallBack callBack) {
		super(context, callBack);
	}

	@Override
	protected void onPreExecute() {
		pd = new MyProgressDialog(context, this);
		pd.show();
	}

	@Override
	protected void onPostExecute(String response) {
		if (pd.isShowing()) {
			pd.dismiss();
		}
		super.onPostExecute(response);
	}
}
