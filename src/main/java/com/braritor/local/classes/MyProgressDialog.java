/*
 * Shows "Loading..." and, when the user cancels the dialog, cancels the given task with
 * interruption allowed. The one-argument form passes no task, so cancelling only closes the
 * dialog.
 */
package com.braritor.local.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * A progress dialog; cancelling it cancels its task.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		this(context, null);
	}

	public MyProgressDialog(Context context, final AsyncTask<?, ?, ?> task) {
		super(context);
		setMessage("Loading...");
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					task.cancel(true);
				}
			}
		});
	}
}
