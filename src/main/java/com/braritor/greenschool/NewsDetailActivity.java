/*
 * Pages through the items of NewsActivity.latestNews, one WebView per item, starting at the index
 * passed in the "position" extra and showing "n/total" for the current page. AwesomePagerAdapter
 * builds each page from the item's description cleaned with Jsoup, or from its title and dates
 * when the description is empty. Either way the content is wrapped in a small HTML page styled
 * with colors from resources. Each page's WebViewClient routes link clicks: gallery links open
 * gallery screens, links ending in pdf go out through an ACTION_VIEW intent, and the rest load
 * inside the same WebView. The sliding drawer's buttons share whichever item the pager currently
 * shows.
 */
package com.braritor.greenschool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.braritor.greenschool.email.EmailClientDeviceManager;
import com.braritor.local.classes.DialogNToast;
import com.braritor.rssfeedreaders.Message;

import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class NewsDetailActivity extends ShareActivity implements View.OnClickListener {
	private ViewPager myPager;
	private TextView page_no;
	/**
	 * Start index taken from the intent. The share buttons read the pager's current item, not this
	 * field.
	 */
	private int position;
	private ProgressBar pd;
	private Button drawer_close_btn, email_btn, twitter_btn, facebook_btn;
	private FrameLayout drawer_layout;
	private SlidingDrawer drawer;
	private String h1_color;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.news_detail);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.setting_img);

		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsDetailActivity.this.startActivity(new Intent(
						NewsDetailActivity.this, SettingActivity.class));
			}
		});
		position = this.getIntent().getIntExtra("position", 0);
		h1_color = this.getResources().getString(R.string.h1_color);
		pd = (ProgressBar) findViewById(R.id.progressBar1);

		drawer_layout = (FrameLayout) findViewById(R.id.drawer_layout);
		drawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
		drawer.open();
		page_no = (TextView) findViewById(R.id.page_no);
		// position + 1 is added as a number before the string is joined, so index 2 in a list of
		// 10 shows "3/10".
		page_no.setText(position + 1 + "/" + NewsActivity.latestNews.size());
		drawer_close_btn = (Button) findViewById(R.id.drawer_close);
		email_btn = (Button) findViewById(R.id.email);
		twitter_btn = (Button) findViewById(R.id.twitter);
		facebook_btn = (Button) findViewById(R.id.facebook);
		drawer_close_btn.setOnClickListener(this);
		email_btn.setOnClickListener(this);
		twitter_btn.setOnClickListener(this);
		facebook_btn.setOnClickListener(this);

		PagerAdapter awesomePagerAdapter = new AwesomePagerAdapter();

		myPager = (ViewPager) findViewById(R.id.web_pager);
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The parameter shadows the position field, which keeps the start index.
				page_no.setText(position + 1 + "/"
						+ NewsActivity.latestNews.size());
			}

		});
		myPager.setAdapter(awesomePagerAdapter);
		myPager.setCurrentItem(position);
	}

	private class AwesomePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {

			return NewsActivity.latestNews.size();
		}

		/**
		 * Builds one page: a new WebView filled from the item at this index of the static list,
		 * added to the pager and returned as the page key.
		 */
		@Override
		public Object instantiateItem(View collection, int position) {
			final WebView wv = new WebView(NewsDetailActivity.this);

			String data = NewsActivity.latestNews.get(position)
					.getDescription();
			Message message = NewsActivity.latestNews.get(position);
			// An empty description becomes an h1 of the HTML-escaped title followed by start and
			// end dates from Date.toString, each empty when null. An item with no dates therefore
			// shows its title and " - ".
			if (data.length() == 0) {
				Date startDate = message.getDateObject();
				Date endDate = message.getEndDateObject();
				String strDate = "", strEndDate = "";
				if (startDate != null)
					strDate = "" + startDate;
				if (endDate != null)
					strEndDate = "" + endDate;
				data = "<h1>" + TextUtils.htmlEncode(message.getTitle()) + "</h1><br /> "
						+ TextUtils.htmlEncode(strDate) + " - " + TextUtils.htmlEncode(strEndDate);
			} else {
				// Jsoup.clean keeps only the tags and attributes of the relaxed whitelist, so
				// scripts and event handlers are dropped. app_url is the base against which
				// relative links are checked, and preserveRelativeLinks keeps them relative in the
				// output.
				data = Jsoup.clean(data,
						NewsDetailActivity.this.getString(R.string.app_url),
						Whitelist.relaxed().preserveRelativeLinks(true));
			}
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


			String kAColor = NewsDetailActivity.this.getResources().getString(R.string.anchor_color);
        	// The h1_color and anchor_color resource strings are inserted straight into the CSS
        	// for headings and links.
        	String content = "<html><head><style>h1,h2,h3 { color:"+h1_color+"; font-family:Arial, Helvetica, sans-serif; font-size:25px; line-height:125%} "
        			+ "a:link, a:active, a:visited {color:"+kAColor+"}"
        			+ "</style></head><body style=\"font-family:Arial, Helvetica, sans-serif; line-height:125%; margin:20px 20px 60px 20px; padding:8px; font-size:15px; \">"
        			+ data + "</body></html>";
			wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					// Hides the shared progress bar once any page in the pager finishes loading.
					if (pd.isShown()) {
						pd.setVisibility(View.GONE);
					}
				}

				// One flag per page. It is cleared once a gallery link on this page finds its
				// gallery, after which gallery links that match nothing no longer open the main
				// gallery.
				private boolean navigateTOMainGallery = true;

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						// A URL containing "index.html#" is taken as a gallery link, and its id is
						// everything from "GalleryID" to the end. Without "GalleryID", indexOf
						// gives -1, substring throws, and the catch below opens the main gallery.
						if (url.contains("index.html#")) {
							String id = url.substring(url.indexOf("GalleryID"));
							// Linear search of the gallery list. The first entry whose id equals
							// the extracted text opens GalleryDetailActivity with its index and
							// title, and returning true stops the WebView from loading the URL.
							for (int i = 0; i < GalleryMainActivity.galleryInfolist
									.size(); i++) {
								if (GalleryMainActivity.galleryInfolist.get(i)
										.getGalleryId().equals(id)) {
									Intent intent = new Intent(
											NewsDetailActivity.this,
											GalleryDetailActivity.class);
									intent.putExtra("position", i);
									intent.putExtra(
											"title",
											GalleryMainActivity.galleryInfolist
													.get(i).getTitle());
									NewsDetailActivity.this
											.startActivity(intent);
									navigateTOMainGallery = false;
									return true;
								}
							}
							// No match: open the main gallery and close this screen. Returning
							// false lets the WebView handle the URL itself.
							if (navigateTOMainGallery) {
								NewsDetailActivity.this
										.startActivity(new Intent(
												NewsDetailActivity.this,
												GalleryMainActivity.class));
								NewsDetailActivity.this.finish();
							}
							return false;
						}
						pd.setVisibility(View.VISIBLE);
						Log.i("AndroidNews", url);
						// A URL ending in pdf is handed to whichever app handles ACTION_VIEW for
						// it. Any other URL loads in this WebView.
						if (url.endsWith("pdf")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(url));
							NewsDetailActivity.this.startActivity(intent);
						} else {
							view.loadUrl(url);
						}
						return true;
					} catch (Exception e) {
						// Any exception, such as no app being able to open the pdf, sends the user
						// to the main gallery and finishes this activity.
						NewsDetailActivity.this.startActivity(new Intent(
								NewsDetailActivity.this,
								GalleryMainActivity.class));
						NewsDetailActivity.this.finish();
					}
					return false;

				}
			});
			((ViewPager) collection).addView(wv, 0);

			// The WebView itself is the page key, which isViewFromObject compares by identity.
			return wv;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((WebView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, and restoreState ignores what it is given.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	public void shareHandler(View v) {
		if (!drawer_layout.isShown()) {
			drawer_layout.setVisibility(View.VISIBLE);
		}
	}

	public void goBackHandler(View v) {
		finish();
	}

	/**
	 * Each share button first hides the panel and then acts on the item at the pager's current
	 * index. Email sends the title as subject and the description as text. Twitter and facebook
	 * get only the link, and they need a network connection and a non-null link; otherwise a toast
	 * is shown.
	 */
	@Override
	public void onClick(View btn) {
		if (btn.getId() == R.id.drawer_close) {
			drawer_layout.setVisibility(View.GONE);
		} else if (btn.getId() == R.id.email) {
			drawer_layout.setVisibility(View.GONE);
			String data = NewsActivity.latestNews.get(myPager.getCurrentItem())
					.getDescription();
			// share using native email client
			EmailClientDeviceManager ecdm = new EmailClientDeviceManager(this);
			ecdm.sendEmail(new String[] {},
					NewsActivity.latestNews.get(myPager.getCurrentItem()).getTitle(),
							Html.fromHtml(data));
		} else if (btn.getId() == R.id.twitter) {
			drawer_layout.setVisibility(View.GONE);
			// share on twitter
			if (DialogNToast.isNetworkAvailable(this)) {
				if (NewsActivity.latestNews.get(myPager.getCurrentItem()).getLink() != null) {
					shareOnTwtitter(this,
							NewsActivity.latestNews.get(myPager.getCurrentItem()).getLink().toString());
				} else {
					DialogNToast.showToast(this, "Please try again later !!!");
				}
			} else {
				DialogNToast.showToast(this,
						"No Network Connection Available !!!");
			}
		} else if (btn.getId() == R.id.facebook) {
			drawer_layout.setVisibility(View.GONE);
			// share on facebook
			if (DialogNToast.isNetworkAvailable(this)) {

				if (NewsActivity.latestNews.get(myPager.getCurrentItem()).getLink() != null) {
					shareOnFacebook(NewsActivity.latestNews.get(myPager.getCurrentItem()).getLink().toString());
				} else {
					DialogNToast.showToast(this, "Please try again later !!!");
				}
			} else {
				DialogNToast.showToast(this,
						"No Network Connection Available !!!");
			}
		}

	}
}
