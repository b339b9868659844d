/*
 * Robolectric tests of the feed screens reached from the main menu: news, newsletters, letters,
 * the information, links and term-dates pages, and the "Failed to load" toast. Each test starts
 * the local school server and builds MainScreen. It then clicks a menu row, opens the started
 * activity with menu, and waits with ScreenDriver.waitUntil for the feed to load in the
 * background. Lists are checked through their adapters, web pages through the data last loaded
 * into each WebView (via shown), and buttons are found by their label with click. GalleryTest also
 * uses the static helpers loaded, text, shown and page.
 */
package com.braritor.greenschool;

import static com.braritor.greenschool.ScreenDriver.open;
import static com.braritor.greenschool.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braritor.rssfeedreaders.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

	/**
	 * Base URL of the server's site; expected links are built from it, such as SITE plus
	 * files/sports-day.pdf for the PDF link inside a news page.
	 */
	static final String SITE = "http://www.schoolapps.example/";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MainScreen main;

	@Before
	public void setUp() {
		// The server is reset before MainScreen is built, so every test begins from the server's
		// first data whatever earlier tests changed.
		ScreenDriver.startServer();
		main = Robolectric.buildActivity(MainScreen.class).setup().get();
	}

	@Test
	public void newsListsItemsRefreshesAndOpensOnePagePerItem() throws Exception {
		// Menu row 1 opens NewsActivity, matching LaunchTest's row-to-screen table: row 2 is
		// newsletters, 5 and 9 NewInformationActivity, 6 links, 7 term dates and 8 letters.
		NewsActivity news = menu(1, NewsActivity.class);
		ListView list = loaded(news, 3);
		// Position 2 is the last of the three items; getView with a null convertView inflates a
		// fresh row so its fields can be read.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("New library opening hours", text(row, R.id.title));
		assertEquals("27 Feb 2026", text(row, R.id.date));
		row.findViewById(R.id.share_btn).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// A row's share button offers three targets; item 1 starts a view intent whose tweet text
		// is the encoded title followed by a newline.
		assertEquals("[Email, Twitter, Facebook]", Arrays.toString(dialog.getItems()));
		dialog.clickOnItem(1);
		assertTrue(shadowOf(news).getNextStartedActivity().getDataString().startsWith(
				"https://twitter.com/intent/tweet?text=" + Uri.encode("New library opening hours\n")));
		// The adapter from before Refresh is kept to show that refreshing installs a new adapter
		// rather than emptying the old one while loading.
		ListAdapter before = list.getAdapter();
		List<Message> shown = NewsActivity.latestNews;
		click(news, "Refresh");
		// until the new items come to the screen, the list shown keeps its items
		for (int i = 0; i < 1000 && (NewsActivity.latestNews == shown
				|| NewsActivity.latestNews.size() < 3); i++) {
			Thread.sleep(20);
		}
		// The loop above waits up to 1000 × 20 ms for NewsActivity.latestNews to be replaced by a
		// list of at least three items; even then the old adapter must still count three.
		assertEquals(3, before.getCount());
		waitUntil(() -> list.getAdapter() != before && list.getAdapter().getCount() == 3);

		// Clicking position 1 opens the detail screen, whose page number is position plus one over
		// the count: 2/3.
		shadowOf(list).performItemClick(1);
		NewsDetailActivity detail = open(news, NewsDetailActivity.class);
		assertEquals("2/3", text(detail, R.id.page_no));
		// The pager holds one WebView per item; page picks the one whose loaded HTML contains the
		// given text.
		WebView first = page(detail, "<h1>Sports Day results</h1>");
		page(detail, "Year 7 showed their projects");
		String pdf = SITE + "files/sports-day.pdf";
		// The page's WebViewClient takes over a PDF link (returns true) and hands it on as an
		// ACTION_VIEW intent with the same URL.
		assertTrue(shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, pdf));
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(pdf, open.getDataString());
	}

	@Test
	public void newsShareDrawerSendsTheCurrentItem() throws Exception {
		loaded(menu(1, NewsActivity.class), 3);
		// The detail screen is built directly with position 1, the Science Fair item, instead of
		// through the list.
		Intent intent = new Intent(main, NewsDetailActivity.class).putExtra("position", 1);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		// Share shows the drawer; its email entry starts an intent carrying the send intent in
		// EXTRA_INTENT, as a chooser does, with the item title as subject.
		click(detail, "Share");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.drawer_layout).getVisibility());
		detail.findViewById(R.id.email).performClick();
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Photos from the Science Fair", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Year 7 showed"));
		// Twitter and Facebook both get the item's page link, URI-encoded, where the list's share
		// used the title.
		String link = Uri.encode(SITE + "news/science-fair.html");
		detail.findViewById(R.id.twitter).performClick();
		assertEquals("https://twitter.com/intent/tweet?text=" + link,
				shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.facebook).performClick();
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + link,
				shadowOf(detail).getNextStartedActivity().getDataString());
		// With no active network the Facebook entry shows the toast and starts nothing.
		shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		detail.findViewById(R.id.facebook).performClick();
		assertEquals("No Network Connection Available !!!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void newslettersAndLettersListTheirEntriesAndOpenAndShareThem() throws Exception {
		// Both screens use the same row layout; the numbers are item counts, and the strings are
		// row 0's title, heading, size and file path under SITE.
		entries(menu(2, NewsLetterActivity.class), 5, "March 2026", "Newsletter 13 March", "1.2 MB",
				"files/newsletter-2026-03-13.pdf");
		entries(menu(8, LettersActivity.class), 3, "Trips", "Year 7 Science Museum trip", "320 KB",
				"files/year7-museum-trip.pdf");
	}

	private void entries(Activity screen, int count, String title, String heading, String size,
			String file) throws Exception {
		ListView list = loaded(screen, count);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(title, text(row, R.id.title));
		assertEquals(heading, text(row, R.id.heading).trim());
		assertEquals(size, text(row, R.id.size));
		// Clicking a row opens its file with ACTION_VIEW; the share dialog's first entry sends the
		// row with its title as subject.
		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(SITE + file, open.getDataString());
		row.findViewById(R.id.share_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
		ListAdapter before = list.getAdapter();
		// Refresh is checked as in the news test: the old adapter keeps its count until a new one
		// with the same count replaces it.
		click(screen, "Refresh");
		assertEquals(count, before.getCount());
		waitUntil(() -> list.getAdapter() != before && list.getAdapter().getCount() == count);
	}

	@Test
	public void informationHomeworkLinksAndTermDatesShowTheirFeedsFirstItem() throws Exception {
		// Rows 5 and 9 open the same NewInformationActivity with different feeds, told apart by
		// title and content; term dates arrive as table HTML.
		shows(menu(5, NewInformationActivity.class), "Contact", "Contact the school");
		shows(menu(9, NewInformationActivity.class), "Homework", "Year 7 Science Museum trip");
		shows(menu(6, LinksActivity.class), "Links", "Lunch menu");
		shows(menu(7, TermDatesActivity.class), "Term Dates", "Spring</td><td>5 January 2027");
	}

	@Test
	public void feedsThatFailOrHoldNoItemsSayFailedToLoad() throws Exception {
		// The temporary root gets a feeds folder holding only a links.xml whose channel has no
		// items, and no news file at all.
		File feeds = folder.newFolder("feeds");
		Files.write(new File(feeds, "links.xml").toPath(),
				"<rss version=\"2.0\"><channel><title>Links</title></channel></rss>"
						.getBytes(StandardCharsets.UTF_8));
		String stubs = System.getProperty("stubs.dir");
		// stubs.dir now points at the temporary root so feeds come from there; finally puts the
		// old value back for later tests.
		System.setProperty("stubs.dir", folder.getRoot().getPath());
		try {
			menu(1, NewsActivity.class); // no news feed
			waitUntil(() -> "Failed to load".equals(ShadowToast.getTextOfLatestToast()));
			// Clearing the toast keeps the second wait from passing on the toast the news screen
			// already showed.
			ShadowToast.reset();
			menu(6, LinksActivity.class);
			waitUntil(() -> "Failed to load".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("stubs.dir", stubs);
		}
	}

	private void shows(Activity screen, String title, String content) throws Exception {
		assertEquals(title, text(screen, R.id.title));
		WebView web = (WebView) screen.findViewById(R.id.web_view);
		// Content is loaded only after the feed arrives, so the check first waits for any loaded
		// data; the page itself is the assertion message.
		waitUntil(() -> shown(web) != null);
		assertTrue(shown(web), shown(web).contains(content));
	}

	private <T extends Activity> T menu(int row, Class<T> type) {
		// Clicks the given menu row; open then asserts that the started activity is of the given
		// class and builds it from that intent.
		shadowOf((ListView) main.findViewById(R.id.menu_list)).performItemClick(row);
		return open(main, type);
	}

	static ListView loaded(Activity screen, int count) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.news_list);
		// Waits for an adapter with exactly count items, because the adapter appears only once the
		// background load has finished.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	static String text(Object in, int id) {
		// Accepts an Activity or a View, so rows and whole screens share one lookup; the id must
		// name a TextView.
		View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	static void click(Activity screen, String label) {
		// The label becomes the assertion message when no Button with that text is found.
		assertTrue(label, click(screen.getWindow().getDecorView(), label));
	}

	private static boolean click(View view, String label) {
		// Depth-first over the view tree: the first Button in child order whose text equals label
		// is clicked, and its performClick result is returned.
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (click(((ViewGroup) view).getChildAt(i), label)) {
				return true;
			}
		}
		return false;
	}

	static String shown(WebView web) {
		ShadowWebView shadow = shadowOf(web);
		// Data from loadDataWithBaseURL is preferred; null means the WebView has been given no
		// data yet.
		if (shadow.getLastLoadDataWithBaseURL() != null) {
			return shadow.getLastLoadDataWithBaseURL().data;
		}
		// loadData takes the page as a data: URL, which ends at its first '#'
		return shadow.getLastLoadData() == null ? null : shadow.getLastLoadData().data.split("#")[0];
	}

	/** The news page showing the given text. */
	static WebView page(NewsDetailActivity detail, String content) {
		// Each pager child is cast to WebView; an AssertionError naming the text is thrown when no
		// page shows it.
		ViewGroup pager = (ViewGroup) detail.findViewById(R.id.web_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			WebView web = (WebView) pager.getChildAt(i);
			if (shown(web).contains(content)) {
				return web;
			}
		}
		throw new AssertionError("no page shows " + content);
	}
}
