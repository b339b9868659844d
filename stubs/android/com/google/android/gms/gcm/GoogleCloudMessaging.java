// Stand-in: replaces the Google Play services GCM client class
// com.google.android.gms.gcm.GoogleCloudMessaging, which the package registries do not serve.
// It is not the real library: it holds only the members the app calls, written from those
// callers. It makes the registration id here, on the device, and talks to no server.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private static GoogleCloudMessaging instance;

	private final Context context;
	private final String installId;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		this.installId = toHex(bytes);
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null)
			appContext = context;
		if (instance == null || instance.context != appContext)
			instance = new GoogleCloudMessaging(appContext);
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0)
			throw new IOException("No sender id given");
		StringBuilder text = new StringBuilder();
		text.append(context.getPackageName()).append('\n');
		for (String senderId : senderIds) {
			if (senderId == null || senderId.trim().length() == 0)
				throw new IOException("No sender id given");
			text.append(senderId.trim()).append(',');
		}
		text.append('\n').append(installId);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return toHex(digest.digest(text.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		if (type == null)
			return MESSAGE_TYPE_MESSAGE;
		return type;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
