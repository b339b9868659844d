/*
 * Stand-in for the phone (stubs/, not part of the app): the start command runs this under
 * Robolectric. It starts the stand-in server, launches the manifest's launcher activity, lets the
 * splash's 3 s pass and prints what the main screen shows.
 */
package com.braritor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		SchoolServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity((Class<? extends Activity>) Class
				.forName(next.getComponent().getClassName()), next).setup().get();
		// Registration and the unread count (asked 4 s after the screen shows) go to the server.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		ListView menu = (ListView) main.findViewById(app.getResources().getIdentifier("menu_list", "id",
				app.getPackageName()));
		System.out.println("== " + main.getTitle() + ": " + main.getClass().getSimpleName());
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			StringBuilder line = new StringBuilder();
			for (String id : new String[] { "menu_title", "alert_count" }) {
				TextView text = (TextView) row.findViewById(app.getResources().getIdentifier(id, "id",
						app.getPackageName()));
				if (text.getVisibility() == View.VISIBLE) {
					line.append(text.getText()).append("  ");
				}
			}
			System.out.println(line.toString().trim());
		}
	}
}
