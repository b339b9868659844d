/*
 * Robolectric tests for the rules under the screens: the parser that FeedParserFactory returns,
 * Message date parsing with its shared static pattern, how the newsletter and letters screens
 * split each entry into section, heading, file and size, and the three share channels of the news,
 * newsletter and letters screens. Feeds come from FeedScreensTest.SITE after
 * ScreenDriver.startServer, and FeedScreensTest.loaded waits for a screen to show its rows. The
 * Share interface lets one helper run the same share checks on each screen's static Share method
 * through a method reference.
 */
package com.braritor.greenschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.braritor.rssfeedreaders.FeedParserFactory;
import com.braritor.rssfeedreaders.Message;
import com.braritor.rssfeedreaders.ParserType;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

	private static final String SITE = FeedScreensTest.SITE;

	@Before
	public void setUp() {
		ScreenDriver.startServer();
	}

	@Test
	public void parserReadsEachItemOfAFeedAndFailsOnAMissingOne() {
		// Message parses with whichever pattern was set last, so the news pattern is set first in
		// case an earlier test left a different one.
		Message.setNewsDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
		// getParser reads the static feedUrl at the moment it is called, so the URL must be set
		// before each parser is made.
		FeedParserFactory.feedUrl = SITE + "feeds/news.xml";
		List<Message> items = FeedParserFactory.getParser(ParserType.ANDROID_SAX).parse();
		assertEquals(3, items.size());
		Message second = items.get(1);
		assertEquals("Photos from the Science Fair", second.getTitle());
		assertEquals(SITE + "news/science-fair.html", second.getLink().toString());
		// The description keeps its HTML markup.
		assertTrue(second.getDescription().startsWith("<h1>Science Fair</h1><p>Year 7"));
		// The date is compared as an instant, so the zone offset in the feed text is honoured.
		assertEquals(Date.from(Instant.parse("2026-03-06T09:00:00Z")), second.getDateObject());
		FeedParserFactory.feedUrl = SITE + "feeds/missing.xml";
		try {
			// A missing feed makes parse throw a RuntimeException, and the empty catch below is
			// the passing path.
			FeedParserFactory.getParser(ParserType.ANDROID_SAX).parse();
			fail("a missing feed was read");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void messageDatesFollowThePatternSetLast() {
		Message.setNewsDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
		Message news = new Message();
		news.setDate("Fri, 13 Mar 2026 09:00:00 +0000");
		assertEquals(Date.from(Instant.parse("2026-03-13T09:00:00Z")), news.getDateObject());
		// getMonth adds 1 to the zero-based Calendar.MONTH, so March gives 3. getYear keeps the
		// year modulo 100, giving 26.
		assertEquals("13 Mar 2026 3 26", news.getDate() + " " + news.getMonth() + " " + news.getYear());

		Message.setCalendarDateFormat("yyyy-MM-dd-HH:mm:ss");
		Message event = new Message();
		// The pattern has no zone, and SimpleDateFormat.parse stops where the pattern ends, so the
		// trailing Z is left unread. The time is therefore read in the default zone and prints as
		// 11:30 PM.
		event.setDate("2026-12-31-23:30:00Z");
		assertEquals("31 Dec 2026 11:30 PM 12 26",
				event.getDate() + " " + event.getTime() + " " + event.getMonth() + " " + event.getYear());
		event.setStartDate("2027-01-04-08:15:00");
		// Once a start date is set, getDateObject returns it instead of the date. Only the first
		// 19 characters are compared, which leaves out the zone and year that toString adds.
		assertEquals("Mon Jan 04 08:15:00", event.getDateObject().toString().substring(0, 19));
		Message wrong = new Message();
		wrong.setDate("Fri, 13 Mar 2026 09:00:00 +0000");
		// The calendar pattern is still set, so the news-style text fails to parse and the date
		// stays null. That gives two empty strings, 0 for month and year, and null from
		// getDateObject.
		assertEquals("  0 0 null", wrong.getDate() + " " + wrong.getTime() + " " + wrong.getMonth() + " "
				+ wrong.getYear() + " " + wrong.getDateObject());
	}

	@Test
	public void newslettersAndLettersCutHeadingFileAndSizeUnderEachSection() throws Exception {
		// The datas list is static and is filled by the screen's load, so it is read only after
		// five rows have appeared.
		FeedScreensTest.loaded(Robolectric.buildActivity(NewsLetterActivity.class).setup().get(), 5);
		List<String> rows = new ArrayList<String>();
		for (NewsLetterActivity.Data data : NewsLetterActivity.datas) {
			rows.add(data.title + "|" + data.heading + "|" + data.urls + "|" + data.size);
		}
		assertEquals("[March 2026|Newsletter 13 March|files/newsletter-2026-03-13.pdf|1.2 MB, "
				+ "March 2026|Newsletter 6 March|files/newsletter-2026-03-06.pdf|980 KB, "
				+ "February 2026|Newsletter 27 February|files/newsletter-2026-02-27.pdf|1.1 MB, "
				+ "December 2025|Christmas Newsletter|files/newsletter-2025-12-12.pdf|2.4 MB, "
				+ "November 2025|Newsletter 21 November|files/newsletter-2025-11-21.pdf|850 KB]", rows.toString());
		FeedScreensTest.loaded(Robolectric.buildActivity(LettersActivity.class).setup().get(), 3);
		rows.clear();
		for (LettersActivity.Data data : LettersActivity.datas) {
			// Letter headings are trimmed before they are compared. Newsletter headings are
			// compared as they are.
			rows.add(data.title + "|" + data.heading.trim() + "|" + data.urls + "|" + data.size);
		}
		assertEquals("[Trips|Year 7 Science Museum trip|files/year7-museum-trip.pdf|320 KB, "
				+ "Trips|Sports Club tournament|files/sports-club-tournament.pdf|210 KB, "
				+ "General|Uniform reminder|files/uniform-2026.pdf|150 KB]", rows.toString());
	}

	interface Share {
		void share(int channel, int selected, Activity activity);
	}

	@Test
	public void eachShareChannelTakesItsBranchAndOnlyEmailGoesWithoutANetwork() throws Exception {
		// The arguments give the row count to wait for, the row to share, and the title and file
		// the share should carry. For newsletters the title is the section name.
		channels(NewsActivity.class, NewsActivity::Share, 3, 2, "New library opening hours",
				"news/library-hours.html");
		channels(NewsLetterActivity.class, NewsLetterActivity::Share, 5, 1, "March 2026",
				"files/newsletter-2026-03-06.pdf");
		channels(LettersActivity.class, LettersActivity::Share, 3, 2, "General", "files/uniform-2026.pdf");
	}

	private void channels(Class<? extends Activity> type, Share share, int count, int row, String title,
			String file) throws Exception {
		Activity screen = Robolectric.buildActivity(type).setup().get();
		FeedScreensTest.loaded(screen, count);
		// Each channel is expected to carry the title, a newline, and the file's full address.
		String text = title + "\n" + SITE + file;
		// Channel 0 starts a chooser whose wrapped SEND intent carries the title as the subject
		// and a body that starts with the text.
		share.share(0, row, screen);
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith(text));
		// Channel 1 opens a Twitter tweet address with the text encoded by Uri.encode. Channel 2
		// opens a Facebook sharer address, which is only matched on its prefix.
		share.share(1, row, screen);
		assertEquals("https://twitter.com/intent/tweet?text=" + Uri.encode(text),
				shadowOf(screen).getNextStartedActivity().getDataString());
		share.share(2, row, screen);
		assertTrue(shadowOf(screen).getNextStartedActivity().getDataString()
				.startsWith("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(text)));

		ConnectivityManager manager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With no active network, channels 1 and 2 are each refused with a toast and start
		// nothing. The toast is reset each time so the second check cannot pass on the first
		// toast.
		shadowOf(manager).setActiveNetworkInfo(null);
		for (int channel = 1; channel <= 2; channel++) {
			ShadowToast.reset();
			share.share(channel, row, screen);
			assertEquals("No Network Connection Available !!!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
		// Email is still offered through the chooser without a network.
		share.share(0, row, screen);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		// The network is restored because channels runs three times in a single test.
		shadowOf(manager).setActiveNetworkInfo(network);
	}
}
