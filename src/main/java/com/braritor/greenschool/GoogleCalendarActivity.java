/*
 * Shows upcoming calendar events in a two-page pager, a list page and a calendar page, with the
 * events held in the static calendars_list. When that list is empty, onCreate starts
 * CalenderAsyncTask behind a progress dialog. The task fetches JSON from a URL built from the
 * calendar_url resource and today's date, and turns each item into a Message. It drops items
 * without both a start and an end dateTime, then sorts the rest by date. onPostExecute then
 * installs the pager adapter and the tab click handlers, the same wiring onCreate does directly
 * when the list is already filled. The static Share method sends one event of that list by email,
 * Twitter or Facebook.
 */
package com.braritor.greenschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braritor.greenschool.email.EmailClientDeviceManager;
import com.braritor.greenschool.fragments.GoogleCalenderFragment;
import com.braritor.greenschool.fragments.GoogleCalenderListFragment;
import com.braritor.local.classes.DialogNToast;
import com.braritor.local.classes.MyProgressDialog;
import com.braritor.rssfeedreaders.FeedParser;
import com.braritor.rssfeedreaders.FeedParserFactory;
import com.braritor.rssfeedreaders.Message;
import com.braritor.rssfeedreaders.ParserType;
import com.nostra13.socialsharing.twitter.extpack.winterwell.json.JSONArray;
import com.nostra13.socialsharing.twitter.extpack.winterwell.json.JSONObject;

import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jsoup.nodes.Document;
import org.xmlpull.v1.XmlSerializer;

public class GoogleCalendarActivity extends ShareFragmentActivity {
	private TextView listViewTxt;
	private TextView calenderViewTxt;
	private MyProgressDialog pd;
	private ViewPager mViewPager;
	private CalenderPagerAdapter adapter;
	/**
	 * Orders events by getDateObject() ascending, so earlier events come first; Date.compareTo
	 * throws if the argument is null, so every element being sorted needs a date.
	 */
	Comparator<Message> comparator = new Comparator<Message>() {
		@Override
		public int compare(Message lhs, Message rhs) {
			Date date1 = lhs.getDateObject();
			Date date2 = rhs.getDateObject();
			return date1.compareTo(date2);
		}
	};
	/**
	 * Static, so it outlives this activity; onCreate treats a non-empty list as already loaded and
	 * skips the fetch, and Share reads entries from it by index.
	 */
	public static List<Message> calendars_list = new ArrayList<Message>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.calendar_main);

		Button tap_btn = (Button) findViewById(R.id.tapCalendar);
		// With an empty cal_url the subscribe button is hidden; onClickToSubscribe makes the same
		// length check, so a click does nothing in that case.
		if (getText(R.string.cal_url).toString().length() == 0) {
			tap_btn.setVisibility(View.GONE);
		}

		ImageButton imgBtn = (ImageButton) findViewById(R.id.setting_img);
		imgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GoogleCalendarActivity.this,
						SettingActivity.class));
			}
		});

		listViewTxt = (TextView) findViewById(R.id.list_view_txt);
		calenderViewTxt = (TextView) findViewById(R.id.cal_view_txt);

		Button calendar = (Button) findViewById(R.id.calendar);
		calendar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GoogleCalendarActivity.this, SimpleCalendarViewActivity.class));
				
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.calender_pager);
		adapter = new CalenderPagerAdapter(getSupportFragmentManager());

		// A list left by an earlier load is shown at once; the wiring below matches onPostExecute,
		// which does it after a fetch instead.
		if (!calendars_list.isEmpty()) {

			// The date format is set in both branches before any Message is parsed or shown.
			Message.setCalendarDateFormat(getResources().getString(
					R.string.calender_date_format));
			mViewPager.setAdapter(adapter);
			mViewPager.setOnPageChangeListener(onPageChangeListener);
			listViewTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(0);
				}
			});
			calenderViewTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(1);
				}
			});

		} else {
			Message.setCalendarDateFormat(getResources().getString(
					R.string.calender_date_format));
			// pd has to be assigned before execute(), because onPostExecute dismisses it without a
			// null check.
			AsyncTask<Void, Void, Boolean> backGroundAsyncTask = new CalenderAsyncTask(
					this);
			pd = new MyProgressDialog(this, backGroundAsyncTask);
			pd.show();
			backGroundAsyncTask.execute();
		}

	}

	/**
	 * Page 0 is the list fragment and every other index the calendar fragment; getCount of 2
	 * matches the indexes used by setCurrentItem and setTextButton.
	 */
	public class CalenderPagerAdapter extends FragmentStatePagerAdapter {

		public CalenderPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment;
			if (i == 0)
				fragment = new GoogleCalenderListFragment();
			else {
				fragment = new GoogleCalenderFragment();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab styling in step with swipes, not just with taps on the tab labels.
			setTextButton(position);
		}
	};

	/**
	 * The selected tab gets black text on calendar_view_sel and the other white text on
	 * calendar_view_unsel; any position other than 0 or 1 leaves both tabs unchanged.
	 */
	private void setTextButton(int position) {
		if (position == 1) {

			listViewTxt.setTextColor(getResources().getColor(
					android.R.color.white));
			listViewTxt
					.setBackgroundResource(R.drawable.calendar_view_unsel);

			calenderViewTxt.setTextColor(getResources().getColor(
					android.R.color.black));
			calenderViewTxt
					.setBackgroundResource(R.drawable.calendar_view_sel);

		} else if (position == 0) {
			listViewTxt.setTextColor(getResources().getColor(
					android.R.color.black));
			listViewTxt.setBackgroundResource(R.drawable.calendar_view_sel);

			calenderViewTxt.setTextColor(getResources().getColor(
					android.R.color.white));
			calenderViewTxt
					.setBackgroundResource(R.drawable.calendar_view_unsel);
		}
	}

	public void goBackHandler(View v) {
		this.finish();
	}

	/**
	 * Opens cal_url with whatever app handles ACTION_VIEW for that URI; with an empty string it
	 * does nothing.
	 */
	public void onClickToSubscribe(View v) {
		if (getText(R.string.cal_url).toString().length() != 0) {
			String url = getText(R.string.cal_url).toString();

			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(intent);
		}
	}

	/**
	 * position picks the channel: 0 emails the event with its title as subject and its HTML
	 * description rendered by Html.fromHtml, 1 shares its link on Twitter, 2 on Facebook, and any
	 * other value does nothing. selected indexes calendars_list and must be in range. The two
	 * network shares check connectivity first and show a retry toast when the link is null.
	 */
	public static void Share(int position, int selected, Activity activity) {

		if (position == 0) {
			String data = calendars_list.get(selected).getDescription();
			EmailClientDeviceManager ecdm = new EmailClientDeviceManager(
					activity);
			ecdm.sendEmail(new String[] {}, calendars_list.get(selected)
					.getTitle(), Html.fromHtml(data));
		} else if (position == 1) {
			if (!DialogNToast.isNetworkAvailable(activity)) {
				DialogNToast.showToast(activity,
						"No Network Connection Available !!!");
			} else {

				if (calendars_list.get(selected).getLink() != null) {
					shareOnTwtitter(activity, calendars_list.get(selected)
							.getLink().toString());
				} else {
					DialogNToast.showToast(activity,
							"Please try again later !!!");
				}
			}
		} else if (position == 2) {
			if (!DialogNToast.isNetworkAvailable(activity)) {
				DialogNToast.showToast(activity,
						"No Network Connection Available !!!");
			} else {
				if (calendars_list.get(selected).getLink() != null) {
					shareOnFacebook(calendars_list.get(selected).getLink()
							.toString());
				} else {
					DialogNToast.showToast(activity,
							"Please try again later !!!");
				}
			}
		}
	}

	/**
	 * Loads through loadFeed instead of the JSON request; it returns TRUE even when loading
	 * throws, so onPostExecute decides only on calendars_list being non-null.
	 */
	public class BackgroundAsyncTask extends
			AsyncTask<Void, Void, Boolean> {
		String string_url = "";
		URL url = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Message.setCalendarDateFormat(getResources().getString(
						R.string.calender_date_format));
				loadFeed(ParserType.ANDROID_SAX);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			Log.i("AndroidNews", "Loading calender");
			// loadFeed replaces the list only when parsing returns, so after a failure this sees
			// the previous list.
			if (calendars_list != null) {
				 mViewPager.setAdapter(adapter);
				 mViewPager.setOnPageChangeListener(onPageChangeListener);
				listViewTxt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(0);
					}
				});
				calenderViewTxt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(1);
					}
				});
			} else {
				Toast.makeText(GoogleCalendarActivity.this, "Failed to load",
						Toast.LENGTH_LONG).show();
			}
			 // Dismisses in both branches, so pd must have been set before the task ran.
			 pd.dismiss();

		}
	}

	/**
	 * Parses the calendar feed with the given parser type into
	 * calendars_list.
	 * 
	 * @param type
	 *            RSS parser implementation to use
	 */
	private void loadFeed(ParserType type) {
		// This is all wrapped in a try / catch block. In case we connect
		// to a Web site that is NOT an RSS feed, this will catch the error
		try {
			// Every Throwable below is caught and logged, so a page that is not a feed leaves
			// calendars_list unchanged rather than crashing the task.
			Log.i("AndroidNews", "ParserType=" + type.name());

			// The date is formatted in the device's time zone and then suffixed with T00:00:00Z,
			// giving timeMin as midnight of that calendar day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currentDateandTime = sdf.format(new Date());

			// The URL goes into the static FeedParserFactory.feedUrl before getParser is called on
			// the next lines.
			FeedParserFactory.feedUrl = getResources().getString(
					R.string.calendar_url)
					+ "@group.calendar.google.com/events?maxResults=100&timeMin="
					+ currentDateandTime
					+ "T00:00:00Z&key=YOUR_API_KEY";
			Log.i("AndroidNews", "URL=" + FeedParserFactory.feedUrl);
			// Create the parser, and use it to fetch messages list

			FeedParser parser = FeedParserFactory.getParser(type);
			calendars_list = parser.parse();
		} catch (Throwable t) {
			Log.e("AndroidNews", t.getMessage(), t);
		}
	}

	/**
	 * Serializes the current contents of calendars_list to an XML string
	 */
	private String writeXml() {
		// Produces a messages root with a number attribute equal to the list size, and one message
		// element per entry holding a date attribute and title, url and body children; every entry
		// needs a non-null link because toExternalForm is called on it.
		Log.i("AndroidNews", "Writing xml");
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// <messages>
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "messages");
			serializer.attribute("", "number", String.valueOf(calendars_list
					.size()));
			for (Message msg : calendars_list) {
				// <message>
				serializer.startTag("", "message");
				serializer.attribute("", "date", msg.getDate());
				// <title>
				serializer.startTag("", "title");
				serializer.text(msg.getTitle());
				serializer.endTag("", "title");
				// <url>
				serializer.startTag("", "url");
				serializer.text(msg.getLink().toExternalForm());
				serializer.endTag("", "url");
				// <body>
				serializer.startTag("", "body");
				serializer.text(msg.getDescription());
				serializer.endTag("", "body");
				// </message>
				serializer.endTag("", "message");
			}
			// </messages>
			serializer.endTag("", "messages");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			// Serializer errors come back as an unchecked RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends a GET over HTTP/1.1 with 30-second connect and read timeouts and returns the body
	 * decoded as UTF-8 and trimmed. It returns null when there is no entity or on any exception.
	 * The status code is not checked, so an error page is returned as text.
	 */
	public static String getHTTPResponse(String path) {
		String response = null;
		try {
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			HttpClient hc = new DefaultHttpClient(params);
			HttpConnectionParams.setSoTimeout(hc.getParams(), 30000);
			HttpConnectionParams.setConnectionTimeout(hc.getParams(), 30000);
			HttpGet get = new HttpGet(path);
			HttpResponse responseGet = hc.execute(get);
			HttpEntity resEntityGet = responseGet.getEntity();
			if (resEntityGet != null) {
				response = EntityUtils.toString(resEntityGet, "utf-8").trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public class CalenderAsyncTask extends
			AsyncTask<Void, Void, Boolean> {
		private Context context;
		private Document doc;

		public CalenderAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Toast.makeText(context,
					"News Letter: Background Task has canceled.",
					Toast.LENGTH_LONG).show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currentDate = sdf.format(new Date());

			// Unlike loadFeed, the calendar_url resource is used here as the complete path before
			// the query string.
			String url = getResources().getString(R.string.calendar_url)
					+ "?maxResults=100&timeMin="
					+ currentDate
					+ "T00:00:00Z&key=YOUR_API_KEY";
			String result = getHTTPResponse(url);
			Log.e("URL", "URL  = " + url);
			// A null body leaves the shared list untouched, and the load is reported as failed.
			if (result == null) {
				return Boolean.FALSE;
			}
			JSONObject object;
			JSONArray items;
			// An error page or a body without items is a failed load too.
			try {
				object = new JSONObject(result);
				items = object.getJSONArray("items");
			} catch (Exception e) {
				return Boolean.FALSE;
			}

			if (items != null) {
				// The shared list is replaced only after a body with an items array has parsed, so
				// a failed request keeps whatever was loaded earlier.
				calendars_list = new ArrayList<Message>();
				Log.e("items", "items = " + items.toString());
				for (int i = 0; i < items.length(); i++) {
					
					Message message = new Message();
					JSONObject item = items.getJSONObject(i);

					if (item != null) {
						// A missing summary, description or htmlLink becomes an empty string and
						// does not drop the event; only a missing start or end time does.
						String messageTxt = null, description = null, htmlLink = null;
						boolean doNotAdd = false;
						try {
							messageTxt = item.getString("summary");
						} catch (Exception e) {
						}
						try {
							description = item.getString("description");
						} catch (Exception e) {
						}
						try {
							htmlLink = item.getString("htmlLink");
						} catch (Exception e) {
						}

						if (messageTxt == null)
							messageTxt = "";
						if (description == null)
							description = "";
						if (htmlLink == null){
							htmlLink = "";
						}

						message.setTitle(messageTxt);
						message.setDescription(description);
						message.setLink(htmlLink);
						// events without a start/end "dateTime" (e.g. all-day events) are skipped
						JSONObject start = null;
						try {
							start = item.getJSONObject("start");
						} catch (Exception e) {
						}
						if (start != null) {
							String date = null;
							try {
								start.getString("dateTime");
								// Joins the parts before and after the first 'T' with '-'; for a
								// value of the form DATE T TIME the result is DATE-TIME. A value
								// without a 'T' throws when index 1 is read, leaving date null and
								// the event marked to skip.
								date = start.getString("dateTime").split("T")[0]
										+ "-"
										+ start.getString("dateTime")
												.split("T")[1];
							} catch (Exception e) {
							}
							if (date == null) {
								date = "";
								doNotAdd =true;
							}
							// The same joined string is used as both the display date and the
							// start date.
							message.setDate(date);
							message.setStartDate(date);
						}
						else
							doNotAdd =true;
						JSONObject end = null;
						try {
							end = item.getJSONObject("end");
						} catch (Exception e) {
						}
						if (end != null) {
							String date = null;
							try {
								end.getString("dateTime");
								date = end.getString("dateTime").split(
										"T")[0]
										+ "-"
										+ end.getString("dateTime").split("T")[1];
							} catch (Exception e) {
							}
							if (date == null) {
								date = "";
								doNotAdd =true;
							}
							message.setEndDate(date);
						}
						else
							doNotAdd =true;
						// Only items whose start and end both gave a dateTime reach the list.
						if(!doNotAdd)
						calendars_list.add(message);
					}
				}
			}
			if (calendars_list != null
					&& calendars_list.size() > 0) {
				// Sorting happens on the background thread, before the pager is given the list.
				Collections.sort(calendars_list, comparator);
			}
			// TRUE also covers a list with no events kept; since it is empty, the next onCreate
			// fetches again.
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			Log.i("AndroidNews", "Loading calender");
			// On FALSE the pager gets no adapter, so neither page is shown and only the toast
			// appears.
			if (result) {
				 mViewPager.setAdapter(adapter);
				 mViewPager.setOnPageChangeListener(onPageChangeListener);
				listViewTxt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(0);
					}
				});
				calenderViewTxt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(1);
					}
				});
			} else {
				Toast.makeText(GoogleCalendarActivity.this, "Failed to load",
						Toast.LENGTH_LONG).show();
			}
			 pd.dismiss();

		}

		@Override
		protected void onPreExecute() {
		}
	}
}
