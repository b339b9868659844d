/*
 * Robolectric tests for the admin screens: login, the admin menu, sending a push message, and
 * removing alerts and channels, with ScreenDriver.startServer run before each test. The helpers
 * type into the login fields, click a row's remove icon and answer the confirm dialog that
 * follows, and poll with ScreenDriver.waitUntil for toasts, rows or started activities that arrive
 * after a click. admin() logs in first and builds the target screen only once the login has
 * started its next activity. The push test then builds the family alerts screen to check that the
 * sent message is listed there.
 */
package com.braritor.greenschool;

import static com.braritor.greenschool.AlertsTest.row;
import static com.braritor.greenschool.AlertsTest.text;
import static com.braritor.greenschool.AlertsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braritor.greenschool.adapters.GeneralAdapter;
import com.braritor.models.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

	@Before
	public void setUp() {
		ScreenDriver.startServer();
	}

	/**
	 * Builds a fresh login screen through its whole lifecycle, fills both fields and clicks login.
	 * It returns at once, so a caller that needs the outcome must wait for a toast or a started
	 * activity itself.
	 */
	private static AdminLoginActivity login(String user, String password) {
		AdminLoginActivity login = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.admin_username_edt)).setText(user);
		((EditText) login.findViewById(R.id.admin_password_edt)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/**
	 * Polls until the newest toast matches text exactly, so an older toast with other text keeps
	 * the wait going.
	 */
	private static void waitToast(final String text) throws Exception {
		ScreenDriver.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in as the admin and opens the given admin screen. */
	private static <T extends Activity> T admin(Class<T> type) throws Exception {
		final AdminLoginActivity login = login("admin", "school123");
		// The intent is only peeked, not taken, so it stays queued, and the target below is built
		// directly rather than from it.
		ScreenDriver.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * Clicks the remove icon on row i, then the given button of the newest dialog. The alerts test
	 * shows that BUTTON_NEGATIVE keeps the row and BUTTON_POSITIVE removes it.
	 */
	private static void confirm(ListView list, int i, int button) {
		row(list, i).findViewById(R.id.remove_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/**
	 * The row view comes fresh from the adapter, so this reads the adapter's current state and not
	 * a view that is on screen.
	 */
	private static boolean checked(ListView list, int i) {
		return ((CheckBox) row(list, i).findViewById(R.id.checkbox)).isChecked();
	}

	@Test
	public void loginOpensAdminMainAndKeepsTheFields() throws Exception {
		final AdminLoginActivity login = login("admin", "school123");
		ScreenDriver.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Checks that the started activity is the admin menu.
		ScreenDriver.nextIntent(login, AdminMainActivity.class);
		// the password stays in memory for this run; it is not stored
		assertEquals("", Utilities.getSharedPreferencesString(login, "user_password"));
		// A new login screen shows both values again even though the user_password preference is
		// empty, so the password is refilled from somewhere else.
		AdminLoginActivity again = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
		assertEquals("admin", ((EditText) again.findViewById(R.id.admin_username_edt)).getText().toString());
		assertEquals("school123", ((EditText) again.findViewById(R.id.admin_password_edt)).getText().toString());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		AdminLoginActivity login = login("", "school123");
		// Both empty-field refusals are read without waiting, because the toast is already shown
		// when the click returns.
		assertEquals("Username can't be empty", ShadowToast.getTextOfLatestToast());
		login = login("admin", "");
		assertEquals("Password can't be empty", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt leaves a name or password in preferences.
		assertEquals("", Utilities.getSharedPreferencesString(login, "user_name"));
		assertEquals("", Utilities.getSharedPreferencesString(login, "user_password"));
		// A wrong password is only refused later, so the test waits for the toast and then checks
		// that no screen was started.
		login = login("admin", "wrong");
		waitToast("Invalid username or password");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void adminMainOpensItsThreeScreensInOrder() {
		// The admin menu is built without logging in first.
		AdminMainActivity main = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.list);
		Class<?>[] screens = { AdminPushActivity.class, AdminAlertActivity.class, AdminChannelActivity.class };
		String[] titles = { "Push Message", "Alerts", "Channels" };
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], list.getAdapter().getItem(i));
			// getNextStartedActivity takes the intent off the queue, so each pass checks only the
			// activity started by its own click.
			shadowOf(list).performItemClick(i);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void pushSendsToTheTickedChannelsAndReachesFamilies() throws Exception {
		AdminPushActivity push = admin(AdminPushActivity.class);
		ListView list = (ListView) push.findViewById(R.id.listview);
		// The push screen lists three channels, and every one of them starts ticked.
		waitRows(list, 3);
		assertEquals("Sports Club", text(row(list, 2), R.id.title));
		assertTrue(checked(list, 0) && checked(list, 1) && checked(list, 2));
		EditText message = (EditText) push.findViewById(R.id.message_edt);
		message.setText("Sports day moved");
		// The 16 characters typed leave 84 of the 100 allowed.
		assertEquals("84/100 remaining", ((TextView) push.findViewById(R.id.remain_txt)).getText().toString());
		// Unticking the third channel leaves only the first two as targets.
		row(list, 2).findViewById(R.id.checkbox).performClick();
		assertFalse(checked(list, 2));
		push.findViewById(R.id.send_button).performClick();
		waitToast("Alert sent successfully");
		// After a successful send the message box is emptied, and the third checkbox is ticked
		// again later, so the wait polls for it.
		assertEquals("", message.getText().toString());
		ScreenDriver.waitUntil(() -> checked(list, 2));

		// A new family alerts screen shows the sent message first among its two rows, tagged with
		// only the two channels that stayed ticked, joined by a comma.
		AlertActivity family = Robolectric.buildActivity(AlertActivity.class).setup().get();
		ListView alerts = (ListView) family.findViewById(R.id.news_list);
		waitRows(alerts, 2);
		assertEquals("Sports day moved", text(row(alerts, 0), R.id.title));
		assertEquals("Whole School, Year 7", text(row(alerts, 0), R.id.txtChannels));
	}

	@Test
	public void alertsListAndRemoveAfterConfirming() throws Exception {
		AdminAlertActivity screen = admin(AdminAlertActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		waitRows(list, 4);
		assertEquals("Please bring sports kit every day this week.", text(row(list, 0), R.id.title));
		assertEquals("9 Mar", text(row(list, 0), R.id.date));
		assertEquals("07:45", text(row(list, 0), R.id.time));
		// Cancelling on row 0 keeps it, and confirming on row 1 removes it. The list falls to
		// three rows and the old third row moves up to index 1.
		confirm(list, 0, AlertDialog.BUTTON_NEGATIVE);
		confirm(list, 1, AlertDialog.BUTTON_POSITIVE);
		waitRows(list, 3);
		assertEquals("Please bring sports kit every day this week.", text(row(list, 0), R.id.title));
		assertEquals("Year 7 trip forms are due back by Monday.", text(row(list, 1), R.id.title));
	}

	@Test
	public void channelsAddAndRemove() throws Exception {
		AdminChannelActivity screen = admin(AdminChannelActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.list);
		waitRows(list, 3);
		assertEquals("Whole School", text(row(list, 0), R.id.title));
		// An empty channel name is refused with a toast at once, before anything is loaded.
		screen.findViewById(R.id.add_channels_btn).performClick();
		assertEquals("Channel can't be empty", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.add_channels_edt)).setText("Year 8 Choir");
		screen.findViewById(R.id.add_channels_btn).performClick();
		waitRows(list, 4);
		assertEquals("Year 8 Choir", text(row(list, 3), R.id.title));
		// The stored key of the new channel has hyphens in place of its spaces, so "Year 8 Choir"
		// becomes "Year-8-Choir".
		assertEquals("Year-8-Choir", ((GeneralAdapter) list.getAdapter())
				.getItem(3).getString("p_CustomChannels"));
		// Removing the first channel moves "Year 7" up to row 0.
		confirm(list, 0, AlertDialog.BUTTON_POSITIVE);
		waitRows(list, 3);
		assertEquals("Year 7", text(row(list, 0), R.id.title));
	}
}
