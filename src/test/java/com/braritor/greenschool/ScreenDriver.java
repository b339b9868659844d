package com.braritor.greenschool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.braritor.stubs.SchoolServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Drives the app's screens in tests: the stand-in server, the main looper, the next screen.
 */
final class ScreenDriver {

	/** Starts the stand-in server (once) with its first data. */
	static void startServer() {
		SchoolServer.start();
		SchoolServer.reset();
	}

	/** Runs the main looper until the condition holds, for 20 s at most. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The intent the screen started last, checked to open the given class. */
	static Intent nextIntent(Activity from, Class<? extends Activity> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the screen that from started last, as the given class. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
	}
}
