/*
 * Robolectric test of app start: the splash screen hands over to MainScreen after about three
 * seconds, each menu row shows its title and opens its screen, and the logo and settings icon
 * start their intents.
 */
package com.braritor.greenschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
public class LaunchTest {

	@Test
	public void splashOpensTheMainScreenWhoseMenuOpensEachScreen() {
		ScreenDriver.startServer();
		assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing has started at 2900 ms; 100 ms more make the splash start MainScreen and finish,
		// so its delay lies between 2.9 and 3 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		MainScreen main = ScreenDriver.open(splash, MainScreen.class);

		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		String[] entries = main.getResources().getStringArray(R.array.menu_array);
		// The screen each menu row opens, in row order; row 4 is null because it asks for a
		// permission first (see GalleryTest).
		Class<?>[] screens = { AlertActivity.class, NewsActivity.class, NewsLetterActivity.class,
				CalendarActivity.class, null, NewInformationActivity.class, LinksActivity.class,
				TermDatesActivity.class, LettersActivity.class, NewInformationActivity.class };
		assertEquals(entries.length, menu.getAdapter().getCount());
		for (int i = 0; i < entries.length; i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			// A menu entry may carry more text after a slash; the row title is only the part
			// before it.
			assertEquals(entries[i].split("/")[0], ((TextView) row.findViewById(R.id.menu_title)).getText());
			if (screens[i] != null) {
				shadowOf(menu).performItemClick(i);
				ScreenDriver.nextIntent(main, screens[i].asSubclass(android.app.Activity.class));
			}
		}

		// The logo reacts to a touch-down event rather than a click, and opens the URL in the
		// logo_url string.
		main.findViewById(R.id.logo_c).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent logo = shadowOf(main).getNextStartedActivity();
		assertEquals(main.getString(R.string.logo_url), logo.getDataString());
		main.findViewById(R.id.setting_img).performClick();
		ScreenDriver.nextIntent(main, SettingActivity.class);
	}
}
