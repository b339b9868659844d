package com.braritor.greenschool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashOpensTheMainScreenWithTheMenu() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
		MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		assertEquals(10, menu.getAdapter().getCount());
	}
}
