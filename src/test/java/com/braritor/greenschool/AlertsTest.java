/*
 * Robolectric tests for the family side of the app: device registration on the main screen, the
 * unread-alerts badge, the alerts list with sharing, and the channel settings screen. The static
 * helpers row, text and waitRows are also imported by AdminTest. Timed behaviour is driven by
 * idling the main looper for four seconds, then polling for the static unread count
 * MainScreen.alertnum. setUp sets that count back to zero, because it is static and would
 * otherwise carry over from one test to the next.
 */
package com.braritor.greenschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.braritor.models.Utilities;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	@Before
	public void setUp() {
		ScreenDriver.startServer();
		MainScreen.alertnum = 0;
	}

	/**
	 * A null convertView makes the adapter build a new view on every call, so a view taken before
	 * the data changes keeps the old values, and callers fetch the row again after waiting.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Trims the text, so padding around a label does not affect the assertions.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString().trim();
	}

	/**
	 * The adapter may not be set yet when the wait starts, so it is checked for null before its
	 * count is read. The wait is for exactly count rows.
	 */
	static void waitRows(final ListView list, final int count) throws Exception {
		ScreenDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	private ActivityController<MainScreen> registeredMain() throws Exception {
		final ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
		// Setup returns before registration has finished, so the screen is only handed back once
		// isDeviceRegistered is true.
		ScreenDriver.waitUntil(() -> controller.get().isDeviceRegistered);
		return controller;
	}

	@Test
	public void mainScreenRegistersTheDeviceAndKeepsItsIds() throws Exception {
		MainScreen main = registeredMain().get();
		String gcmId = Utilities.getSharedPreferencesString(main, "gcmappid");
		String objectId = Utilities.getSharedPreferencesString(main, "objectId");
		assertFalse(gcmId.isEmpty());
		assertFalse(objectId.isEmpty());
		// A second registration keeps the same objectId instead of replacing it.
		registeredMain();
		assertEquals(objectId, Utilities.getSharedPreferencesString(main, "objectId"));
	}

	@Test
	public void alertsRowShowsTheUnreadCountAfterFourSeconds() throws Exception {
		MainScreen main = registeredMain().get();
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// The badge on the first menu row stays hidden until the delayed check has run.
		assertEquals(View.GONE, row(menu, 0).findViewById(R.id.alert_count).getVisibility());
		// Idling the looper for 4000 ms runs the delayed work that the test name ties to four
		// seconds. The count is then polled, because the work may finish after the idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		ScreenDriver.waitUntil(() -> MainScreen.alertnum == 1);
		// The row is fetched again because a view built earlier would still show the old state.
		View count = row(menu, 0).findViewById(R.id.alert_count);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("1", ((TextView) count).getText().toString());
	}

	@Test
	public void alertsScreenListsSharesAndMarksSeen() throws Exception {
		ActivityController<MainScreen> controller = registeredMain();
		MainScreen main = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		ScreenDriver.waitUntil(() -> MainScreen.alertnum == 1);
		// Clicking the first menu row opens the alerts screen, which ScreenDriver.open then
		// builds.
		shadowOf((ListView) main.findViewById(R.id.menu_list)).performItemClick(0);
		AlertActivity alerts = ScreenDriver.open(main, AlertActivity.class);
		ListView list = (ListView) alerts.findViewById(R.id.news_list);
		waitRows(list, 1);
		View first = row(list, 0);
		String message = "School closes at 1pm on Friday for staff training.";
		assertEquals(message, text(first, R.id.title));
		// The date is shown as day and month only, and the time separately.
		assertEquals("4 Feb", text(first, R.id.date));
		assertEquals("12:00", text(first, R.id.time));
		assertEquals("Whole School", text(first, R.id.txtChannels));

		// Sharing sends ACTION_SEND whose text is the message, a newline, and the app_url string.
		first.findViewById(R.id.share_btn).performClick();
		Intent share = shadowOf(alerts).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(message + "\n" + alerts.getString(R.string.app_url), share.getStringExtra(Intent.EXTRA_TEXT));

		// Pausing and resuming the main screen after the alerts were viewed, then idling the same
		// four seconds, brings the unread count to zero and hides the badge.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		ScreenDriver.waitUntil(() -> MainScreen.alertnum == 0);
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		assertEquals(View.GONE, row(menu, 0).findViewById(R.id.alert_count).getVisibility());
	}

	@Test
	public void channelSettingsPostTheSelectionAndTheAlertsFollow() throws Exception {
		MainScreen main = registeredMain().get();
		shadowOf((ListView) main.findViewById(R.id.menu_list)).performItemClick(0);
		AlertActivity alerts = ScreenDriver.open(main, AlertActivity.class);
		alerts.findViewById(R.id.setting_img).performClick();
		SettingActivity settings = ScreenDriver.open(alerts, SettingActivity.class);
		ListView list = (ListView) settings.findViewById(R.id.news_list);
		// Three channels are listed. The first starts ticked and the second does not.
		waitRows(list, 3);
		assertEquals("Year 7", text(row(list, 1), R.id.title));
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());
		assertFalse(((CheckBox) row(list, 1).findViewById(R.id.checkbox)).isChecked());

		// Each tick posts the selection, and the test waits for its logged answer before it
		// reloads the alerts.
		row(list, 1).findViewById(R.id.checkbox).performClick();
		waitPosted(1);
		assertAlerts(3);
		row(list, 0).findViewById(R.id.checkbox).performClick();
		waitPosted(2);
		// With the first channel unticked, only the two alerts tagged with Year 7 remain.
		ListView shown = assertAlerts(2);
		assertEquals("Year 7, Sports Club", text(row(shown, 0), R.id.txtChannels));
		assertEquals("Year 7", text(row(shown, 1), R.id.txtChannels));

		// The settings icon on this screen leads on to the admin login.
		settings.findViewById(R.id.setting_img).performClick();
		ScreenDriver.nextIntent(settings, AdminLoginActivity.class);
	}

	/** Waits until the settings screen has had n answers to its selection posts. */
	private static void waitPosted(int n) throws Exception {
		// Counts every matching log entry since the test began, so n is cumulative: 1 after the
		// first post and 2 after the second.
		ScreenDriver.waitUntil(() -> ShadowLog.getLogsForTag("response").stream()
				.filter(log -> log.msg.startsWith("response Selected")).count() == n);
	}

	private static ListView assertAlerts(int count) throws Exception {
		// A new alerts screen is built each time so that it loads with the current channel
		// selection.
		AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class).setup().get();
		ListView list = (ListView) alerts.findViewById(R.id.news_list);
		waitRows(list, count);
		return list;
	}
}
