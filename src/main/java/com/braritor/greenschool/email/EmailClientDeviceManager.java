/*
 * Builds a send intent with recipients, subject and body and opens the system chooser; the
 * message/rfc822 type narrows the choice to apps that take email.
 */
package com.braritor.greenschool.email;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands an email to the device's mail apps.
 */
public class EmailClientDeviceManager {

	private Activity activity;

	public EmailClientDeviceManager(Activity activity) {
		this.activity = activity;
	}

	public void sendEmail(String[] to, String subject, CharSequence body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(Intent.createChooser(intent, "Send email"));
	}
}
