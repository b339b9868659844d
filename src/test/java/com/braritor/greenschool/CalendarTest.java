/*
 * Robolectric tests for the calendar screens: the school calendar with its list and month pages,
 * the Google Calendar screen built from a JSON events feed, and the month-only
 * SimpleCalendarViewActivity reached from both. setUp empties both static event lists, because
 * what the month-only screen shows depends on which of them is filled, and events left over from
 * an earlier test would change it. Two tests point the stubs.dir system property at a temporary
 * folder to supply their own events or none, and restore the old value in finally. The pager
 * helpers wait until both pages exist, then pick the list page by its type.
 */
package com.braritor.greenschool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import com.braritor.rssfeedreaders.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		ScreenDriver.startServer();
		CalendarActivity.calendars_list.clear();
		GoogleCalendarActivity.calendars_list = new ArrayList<Message>();
	}

	@Test
	public void calendarListsSharesAndSwitchesPages() throws Exception {
		MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		shadowOf(menu).performItemClick(3); // Calendar/calendar
		CalendarActivity calendar = ScreenDriver.open(main, CalendarActivity.class);
		ViewPager pager = pages(calendar);
		ListView list = listPage(pager);
		// The school calendar lists five events, with the date including the year and a 12-hour
		// time.
		assertEquals(5, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Open Morning", text(first, R.id.title));
		assertEquals("15 Jan 2026", text(first, R.id.date));
		assertEquals("09:00 AM", text(first, R.id.time));
		// A month header shows only on a row whose month differs from the row above. Row 2 shares
		// January 2030 with row 1, so its header is gone, and row 3 starts February 2030.
		assertHeader("January 2026", first);
		assertHeader("January 2030", list.getAdapter().getView(1, null, list));
		assertHeader(null, list.getAdapter().getView(2, null, list));
		assertHeader("February 2030", list.getAdapter().getView(3, null, list));

		// The shared text is the event description, a newline, and its link.
		first.findViewById(R.id.share_btn).performClick();
		Intent send = shadowOf(calendar).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Visitors are welcome to tour the school.\n"
				+ "http://www.schoolapps.example/calendar/open-morning.html", send.getStringExtra(Intent.EXTRA_TEXT));

		TextView listTab = (TextView) calendar.findViewById(R.id.list_view_txt);
		TextView calendarTab = (TextView) calendar.findViewById(R.id.cal_view_txt);
		// Clicking a tab switches the pager to that page. The chosen tab's text turns black and
		// the other tab's turns white.
		calendarTab.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.WHITE, listTab.getCurrentTextColor());
		assertEquals(Color.BLACK, calendarTab.getCurrentTextColor());
		listTab.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(Color.BLACK, listTab.getCurrentTextColor());
		assertEquals(Color.WHITE, calendarTab.getCurrentTextColor());

		// the calendar page opens at the first event's day; choosing a day shows its events
		ListView day = (ListView) pager.findViewById(R.id.day_events);
		assertEquals("09:00 AM  Open Morning", day.getAdapter().getItem(0));
		CalendarView month = (CalendarView) pager.findViewById(R.id.calendar_view);
		// CalendarView has no getter for its listener, so it is read by reflection from the
		// delegate and called directly, as if a day had been picked.
		CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(
				ReflectionHelpers.getField(month, "mDelegate"), "mOnDateChangeListener");
		// Calendar.JANUARY is 0. Picking the 24th lists that day's single event as the time, two
		// spaces, then the title.
		listener.onSelectedDayChange(month, 2030, Calendar.JANUARY, 24);
		assertEquals(1, day.getAdapter().getCount());
		assertEquals("05:00 PM  Year 7 Parents Evening", day.getAdapter().getItem(0));

		// The subscribe button opens the cal_url string with ACTION_VIEW.
		calendar.findViewById(R.id.tapCalendar).performClick();
		Intent subscribe = shadowOf(calendar).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, subscribe.getAction());
		assertEquals(calendar.getString(R.string.cal_url), subscribe.getDataString());

		calendar.findViewById(R.id.calendar).performClick();
		// The month-only screen also opens at the first event's day.
		SimpleCalendarViewActivity simple = ScreenDriver.open(calendar, SimpleCalendarViewActivity.class);
		ListView simpleDay = (ListView) simple.findViewById(R.id.day_events);
		assertEquals("09:00 AM  Open Morning", simpleDay.getAdapter().getItem(0));
	}

	@Test
	public void googleCalendarListsUpcomingTimedEventsAndShares() throws Exception {
		GoogleCalendarActivity google = Robolectric.buildActivity(GoogleCalendarActivity.class).setup().get();
		ListView list = listPage(pages(google));
		// the past event and the all-day event are left out
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Welcome Back Assembly", text(first, R.id.title));
		assertEquals("12 Jan 2030", text(first, R.id.date));
		assertEquals("09:00 AM", text(first, R.id.time));

		// Sharing here first shows a dialog of channels with Email at the top.
		first.findViewById(R.id.share_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Email", dialog.getListView().getAdapter().getItem(0).toString());
		shadowOf(dialog).clickOnItem(0);
		// Choosing Email starts a chooser that wraps the email intent in EXTRA_INTENT. Its subject
		// is the event title and its body is the description.
		Intent chooser = shadowOf(google).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Welcome Back Assembly", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("The whole school meets in the hall.", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// with CalendarActivity's list empty, the month view shows these events
		google.findViewById(R.id.calendar).performClick();
		SimpleCalendarViewActivity simple = ScreenDriver.open(google, SimpleCalendarViewActivity.class);
		ListView day = (ListView) simple.findViewById(R.id.day_events);
		// The opening day of the month-only screen holds one event.
		assertEquals(1, day.getAdapter().getCount());
		assertEquals("09:00 AM  Welcome Back Assembly", day.getAdapter().getItem(0));
	}

	@Test
	public void googleCalendarKeepsEventsWithStartAndEndTimesSortedByStart() throws Exception {
		File feeds = folder.newFolder("feeds");
		// Five events are written in a deliberately unsorted order. Two of them have a date-only
		// value in place of a dateTime, one in the end and one in the start.
		String items = event("March", "\"dateTime\":\"2030-03-05T09:00:00Z\"", "\"dateTime\":\"2030-03-05T10:00:00Z\"")
				+ "," + event("Late January", "\"dateTime\":\"2030-01-20T09:00:00Z\"", "\"dateTime\":\"2030-01-20T10:00:00Z\"")
				+ "," + event("No end time", "\"dateTime\":\"2030-01-02T09:00:00Z\"", "\"date\":\"2030-01-03\"")
				+ "," + event("No start time", "\"date\":\"2030-01-02\"", "\"dateTime\":\"2030-01-03T10:00:00Z\"")
				+ "," + event("Early January", "\"dateTime\":\"2030-01-10T09:00:00Z\"", "\"dateTime\":\"2030-01-10T10:00:00Z\"");
		// The file goes under feeds/ inside the temporary root, which stubs.dir is then set to.
		Files.write(new File(feeds, "events.json").toPath(),
				("{\"items\":[" + items + "]}").getBytes(StandardCharsets.UTF_8));
		String stubs = System.getProperty("stubs.dir");
		System.setProperty("stubs.dir", folder.getRoot().getPath());
		ListView list;
		// The screen is built inside the try block so the property is restored even if loading
		// throws.
		try {
			list = listPage(pages(Robolectric.buildActivity(GoogleCalendarActivity.class).setup().get()));
		} finally {
			System.setProperty("stubs.dir", stubs);
		}
		// The two events that lack a start or an end time are dropped. The other three come out
		// sorted by start, so March, which is first in the file, ends up last.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Early January", text(list.getAdapter().getView(0, null, list), R.id.title));
		assertEquals("Late January", text(list.getAdapter().getView(1, null, list), R.id.title));
		assertEquals("March", text(list.getAdapter().getView(2, null, list), R.id.title));
	}

	@Test
	public void calendarsThatCannotBeReadSayFailedToLoad() throws Exception {
		String stubs = System.getProperty("stubs.dir");
		System.setProperty("stubs.dir", folder.getRoot().getPath()); // no events: an error page
		try {
			Robolectric.buildActivity(CalendarActivity.class).setup();
			ScreenDriver.waitUntil(() -> "Failed to load".equals(ShadowToast.getTextOfLatestToast()));
			// Clearing the toast stops the second wait from being met by the first screen's toast.
			ShadowToast.reset();
			Robolectric.buildActivity(GoogleCalendarActivity.class).setup();
			ScreenDriver.waitUntil(() -> "Failed to load".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("stubs.dir", stubs);
		}
	}

	private static String event(String summary, String start, String end) {
		// The start and end members are inserted as raw JSON, so each caller chooses between
		// dateTime and date. The summary is inserted as it is.
		return "{\"summary\":\"" + summary + "\",\"start\":{" + start + "},\"end\":{" + end + "}}";
	}

	/** The pager, once the load has finished and both pages are made. */
	private static ViewPager pages(Activity activity) throws Exception {
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.calender_pager);
		ScreenDriver.waitUntil(() -> pager.getChildCount() == 2);
		return pager;
	}

	/**
	 * The list page is found by its type instead of by child index, and the AssertionError makes a
	 * missing page fail the test.
	 */
	private static ListView listPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof ListView) {
				return (ListView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no list page");
	}

	/**
	 * Unlike AlertsTest.text, this does not trim, so the exact spacing of each field is checked.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A visible header with the text, or none when text is null. */
	private static void assertHeader(String text, View row) {
		TextView header = (TextView) row.findViewById(R.id.title_header);
		assertEquals(text == null ? View.GONE : View.VISIBLE, header.getVisibility());
		if (text != null) {
			assertEquals(text, header.getText().toString());
		}
	}
}
