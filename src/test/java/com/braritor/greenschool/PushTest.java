/*
 * Robolectric tests of push messages. A GCM receive broadcast starts GcmMessageHandler, whose
 * onHandleIntent posts a notification carrying the message. Tapping the notification opens
 * MainScreen, which clears the posted notifications. handle builds the service and calls
 * onHandleIntent by reflection, so the work runs on the test thread.
 */
package com.braritor.greenschool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.braritor.googlecloudmessaging.GcmMessageHandler;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Context app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		ScreenDriver.startServer();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushMessagePostsNotificationThatOpensTheMainScreen() throws Exception {
		// The broadcast should start GcmMessageHandler; the looper is idled so the receiver runs,
		// and the started service intent is then handled directly.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "School closes at noon today"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmMessageHandler.class.getName(), started.getComponent().getClassName());
		handle(started);

		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		// The title is the app name; the message is both the text and the ticker.
		assertEquals("Green School", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("School closes at noon today",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("School closes at noon today", notification.tickerText.toString());

		// The notification's PendingIntent wraps an intent for MainScreen; building MainScreen
		// from it must leave no notification posted.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainScreen.class.getName(), tap.getComponent().getClassName());
		Robolectric.buildActivity(MainScreen.class, tap).setup();
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void deliveryWithoutExtrasPostsNothing() throws Exception {
		// An intent with no message extra must post nothing.
		handle(new Intent(app, GcmMessageHandler.class));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	private static void handle(Intent intent) throws Exception {
		GcmMessageHandler service = Robolectric.buildService(GcmMessageHandler.class, intent).create().get();
		// setAccessible lets the test call onHandleIntent, which it cannot reach directly on the
		// service.
		Method onHandleIntent = GcmMessageHandler.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, intent);
	}
}
