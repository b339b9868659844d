/*
 * Robolectric tests of the photo galleries. MainScreen fills the static
 * GalleryMainActivity.galleryInfolist in the background, the menu's Photos row asks for storage
 * permission before opening the gallery list, and gallery links inside news pages are routed by
 * their GalleryID. Because the list is static, setUp clears it before building MainScreen and
 * waits for its three galleries, and the last test clears it again when done. Links are driven
 * through a news page's WebViewClient, and the intents they start are checked with
 * ScreenDriver.nextIntent.
 */
package com.braritor.greenschool;

import static com.braritor.greenschool.ScreenDriver.nextIntent;
import static com.braritor.greenschool.ScreenDriver.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.braritor.local.classes.GalleryData;
import com.braritor.rssfeedreaders.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Folder under the server's site that holds the gallery index and photos.
	 */
	private static final String GALLERY = FeedScreensTest.SITE + "gallery/";
	private List<GalleryData> galleries;
	private MainScreen main;

	@Before
	public void setUp() throws Exception {
		ScreenDriver.startServer();
		galleries = GalleryMainActivity.galleryInfolist;
		// Clearing first lets MainScreen load the galleries again, as it loads them only into an
		// empty list.
		galleries.clear();
		main = Robolectric.buildActivity(MainScreen.class).setup().get();
		ScreenDriver.waitUntil(() -> galleries.size() == 3);
	}

	@Test
	public void mainScreenLoadsTheGalleriesOnlyWhenItHasNone() throws Exception {
		GalleryData fair = galleries.get(1);
		assertEquals("Science Fair", fair.getTitle());
		assertEquals("GalleryID=2", fair.getGalleryId());
		// Photo paths come back as absolute URLs under GALLERY, in feed order.
		assertEquals("[" + GALLERY + "photos/science-fair-1.jpg, " + GALLERY + "photos/science-fair-2.jpg]",
				fair.getPhotos().toString());
		// With one gallery removed the list is not empty, so a second MainScreen must leave it at
		// two; the 1.5 s sleep and idle give any background load time to land.
		galleries.remove(0);
		Robolectric.buildActivity(MainScreen.class).setup();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, galleries.size());
	}

	@Test
	public void photosAsksForStorageThenListsTheGalleriesAndOpensOne() throws Exception {
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// Row 4 starts no screen by itself: it first requests WRITE_EXTERNAL_STORAGE.
		shadowOf(menu).performItemClick(4);
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		shadowOf(main).getNextStartedActivity(); // the permission dialog
		// A denied result opens nothing; a granted one for the same request code opens
		// GalleryMainActivity.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(main).getNextStartedActivity());
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		nextIntent(main, GalleryMainActivity.class);
		// Once the permission is held, the row opens the list without asking.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(menu).performItemClick(4);
		GalleryMainActivity gallery = open(main, GalleryMainActivity.class);
		assertEquals("Photos", FeedScreensTest.text(gallery, R.id.title));

		ListView list = (ListView) gallery.findViewById(R.id.news_list);
		// The adapter's items print as gallery titles, in the order MainScreen loaded them.
		assertEquals("Sports Day,Science Fair,Winter Concert",
				list.getAdapter().getItem(0) + "," + list.getAdapter().getItem(1) + "," + list.getAdapter().getItem(2));
		shadowOf(list).performItemClick(1);
		Intent open = nextIntent(gallery, GalleryDetailActivity.class);
		// The detail screen gets the list position and shows only that gallery's photos.
		assertEquals(1, open.getIntExtra("position", -1));
		GalleryDetailActivity detail = Robolectric.buildActivity(GalleryDetailActivity.class, open).setup().get();
		assertEquals("Science Fair", FeedScreensTest.text(detail, R.id.title));
		String page = FeedScreensTest.shown((WebView) detail.findViewById(R.id.web_view));
		assertTrue(page, page.contains("science-fair-1.jpg") && page.contains("science-fair-2.jpg"));
		assertFalse(page.contains("sports-day"));
	}

	@Test
	public void aNewsGalleryLinkOpensThatGalleryAndAnUnknownOneTheList() throws Exception {
		shadowOf((ListView) main.findViewById(R.id.menu_list)).performItemClick(1);
		NewsActivity news = open(main, NewsActivity.class);
		shadowOf(FeedScreensTest.loaded(news, 3)).performItemClick(1);
		NewsDetailActivity detail = open(news, NewsDetailActivity.class);
		WebView page = FeedScreensTest.page(detail, "Science Fair photos");
		WebViewClient client = shadowOf(page).getWebViewClient();

		// GalleryID=9 matches no gallery, so the link is not taken over (false) but the gallery
		// list opens; GalleryID=2 is Science Fair at position 1.
		assertFalse(client.shouldOverrideUrlLoading(page, GALLERY + "index.html#GalleryID=9"));
		nextIntent(detail, GalleryMainActivity.class);
		assertTrue(client.shouldOverrideUrlLoading(page, GALLERY + "index.html#GalleryID=2"));
		Intent open = nextIntent(detail, GalleryDetailActivity.class);
		assertEquals(1, open.getIntExtra("position", -1));
	}

	@Test
	public void aLinkOpensOnlyTheGalleryWithItsWholeIdAndOneWithoutAnIdOpensTheList() {
		// Ids 21 and 2, in that order, check that matching uses the whole id: a link to 2 must
		// open the second entry, Gallery 2, not the first, whose id also starts with 2.
		galleries.clear();
		for (String id : new String[] { "21", "2" }) {
			GalleryData gallery = new GalleryData();
			gallery.setGalleryId("GalleryID=" + id);
			gallery.setTitle("Gallery " + id);
			galleries.add(gallery);
		}
		Message item = new Message();
		item.setDescription("<p>Photos</p>");
		// A single news item is enough for the detail screen built without extras.
		NewsActivity.latestNews = new ArrayList<Message>();
		NewsActivity.latestNews.add(item);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class).setup().get();
		WebView page = FeedScreensTest.page(detail, "Photos");
		WebViewClient client = shadowOf(page).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(page, GALLERY + "index.html#GalleryID=2"));
		assertEquals("Gallery 2", nextIntent(detail, GalleryDetailActivity.class).getStringExtra("title"));
		// A gallery link without a GalleryID opens the gallery list.
		client.shouldOverrideUrlLoading(page, GALLERY + "index.html#photos");
		nextIntent(detail, GalleryMainActivity.class);
		// Cleared so that these made-up galleries do not reach other tests through the static
		// list.
		galleries.clear();
	}
}
