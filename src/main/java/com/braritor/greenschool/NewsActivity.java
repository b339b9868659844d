/*
 * Shows news messages parsed from an RSS feed in a list and lets the user open, reload or share
 * them. A load runs in BackgroundAsyncTask. Its doInBackground installs a fresh list and calls
 * loadFeed, which gets an ANDROID_SAX parser from FeedParserFactory and stores the parse result in
 * the static latestNews. Its onPostExecute then builds a NewsAdapter over that list and dismisses
 * the progress dialog. NewsDetailActivity and the static Share both index into the same static
 * list.
 */
package com.braritor.greenschool;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.braritor.greenschool.adapters.NewsAdapter;
import com.braritor.greenschool.email.EmailClientDeviceManager;
import com.braritor.local.classes.DialogNToast;
import com.braritor.local.classes.MyProgressDialog;
import com.braritor.rssfeedreaders.FeedParser;
import com.braritor.rssfeedreaders.FeedParserFactory;
import com.braritor.rssfeedreaders.Message;
import com.braritor.rssfeedreaders.ParserType;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class NewsActivity extends ShareActivity {
	private ListView news_list;
	private MyProgressDialog pd;
	/**
	 * Shared by reference with NewsDetailActivity and Share. Loads replace the reference instead
	 * of filling the old list, so a list already handed to an adapter is not changed by a later
	 * load.
	 */
	public static List<Message> latestNews = new ArrayList<Message>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.news);
		latestNews.clear();
		ImageButton imgBtn = (ImageButton) findViewById(R.id.setting_img);

		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsActivity.this.startActivity(new Intent(NewsActivity.this,
						SettingActivity.class));
			}
		});
		news_list = (ListView) findViewById(R.id.news_list);
		news_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		news_list.setItemsCanFocus(true);
		news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row index goes out as "position". NewsDetailActivity opens its pager at that
				// index of latestNews, so the index only matches while the list is not replaced.
				Intent intent = new Intent(NewsActivity.this,
						NewsDetailActivity.class);
				intent.putExtra("position", position);
				NewsActivity.this.startActivity(intent);
			}
		});
		if (!latestNews.isEmpty()) {
			Message.setNewsDateFormat("E, dd MMM yyyy HH:mm:ss Z");

			news_list.setAdapter(new NewsAdapter(NewsActivity.this, latestNews));
		} else {
			// The dialog is paired with the task and shown before execute, so it is already up
			// while doInBackground runs.
			AsyncTask<Void, Void, Boolean> backGroundAsyncTask = new BackgroundAsyncTask();
			pd = new MyProgressDialog(NewsActivity.this, backGroundAsyncTask);
			pd.show();
			backGroundAsyncTask.execute();
		}
	}

	/**
	 * Replaces the static list with whatever the parser returns. If anything throws, the list keeps
	 * the empty list that doInBackground has just put in place, and false is returned.
	 */
	private boolean loadFeed(ParserType type) {
		try {
			// The feed URL reaches the factory through a static field, so it is assigned from the
			// news_url resource before getParser is called.
			Log.i("AndroidNews", "ParserType=" + type.name());

			// Set the feed url.
			FeedParserFactory.feedUrl = getResources()
					.getString(R.string.news_url);

			// Get a Feed Parser
			FeedParser parser = FeedParserFactory.getParser(type);

			// Only the parse itself is timed, in milliseconds. Afterwards the static list points
			// at the parser's result, which onPostExecute checks for null.
			long start = System.currentTimeMillis();

			// Parse the Feed and store messages
			latestNews = parser.parse();

			long duration = System.currentTimeMillis() - start;
			Log.i("AndroidNews", "Parser duration=" + duration);

		} catch (Throwable t) {
			return false;
		}
		return true;
	}

	/**
	 * Serialises latestNews into an XML string: a messages root whose number attribute is the item
	 * count, then one message element per item with a date attribute and title, url and body
	 * children. Two items give number="2" and two message children. Any exception, such as one
	 * from a null link, comes out wrapped in a RuntimeException.
	 */
	private String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "messages");
			serializer.attribute("", "number", String.valueOf(latestNews.size()));

			for (Message msg : latestNews) {
				serializer.startTag("", "message");
				serializer.attribute("", "date", msg.getDate());
				serializer.startTag("", "title");
				serializer.text(msg.getTitle());
				serializer.endTag("", "title");
				serializer.startTag("", "url");
				serializer.text(msg.getLink().toExternalForm());
				serializer.endTag("", "url");
				serializer.startTag("", "body");
				serializer.text(msg.getDescription());
				serializer.endTag("", "body");
				serializer.endTag("", "message");
			}

			serializer.endTag("", "messages");
			serializer.endDocument();

			return writer.toString();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads the feed off the UI thread. The Boolean result reports whether loadFeed completed
	 * without throwing.
	 */
	public class BackgroundAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A fresh empty list replaces the shared one before parsing, so a failed load leaves
			// an empty list rather than stale items, and the list shown until then is unchanged.
			latestNews = new ArrayList<Message>();
			// The static date pattern on Message is set before the parse starts. It follows the
			// RFC 822 layout used for RSS dates.
			Message.setNewsDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
			return loadFeed(ParserType.ANDROID_SAX);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.v("news", "on post execute");
			// Null only if parse() returned null. An empty list still gets an adapter; a failed
			// load also shows the toast.
			if (latestNews != null) {
				news_list.setAdapter(new NewsAdapter(NewsActivity.this,
						latestNews));
			}
			if (latestNews == null || !result)
				Toast.makeText(NewsActivity.this, "Failed to load",
						Toast.LENGTH_LONG).show();

			// Dismisses the dialog that pd holds at this moment, which is the one shown for the
			// latest load.
			pd.dismiss();
		}

	}

	/**
	 * Click handler taking the clicked View, as layout onClick attributes require. It repeats the
	 * loading steps of onCreate with a new task and a new dialog, since an AsyncTask can be
	 * executed only once.
	 */
	public void refreshListHandler(View v) {

		AsyncTask<Void, Void, Boolean> backGroundAsyncTask = new BackgroundAsyncTask();
		pd = new MyProgressDialog(NewsActivity.this, backGroundAsyncTask);
		pd.show();
		backGroundAsyncTask.execute();
	}

	public void goBackHandler(View v) {
		finish();
	}

	/**
	 * Shares the latestNews item at index selected through the channel picked by position: 0
	 * email, 1 twitter, 2 facebook; any other value does nothing. Html.fromHtml turns the
	 * description's HTML into text for the message.
	 */
	public static void Share(int position, int selected, Activity activity) {
		String data = latestNews.get(selected).getDescription();
		if (position == 0) {
			// share using native email client
			EmailClientDeviceManager ecdm = new EmailClientDeviceManager(
					activity);
			// Empty recipient array, title as subject, and a body of title, link and description
			// text on separate lines.
			ecdm.sendEmail(new String[] {}, latestNews.get(selected).getTitle(),
					latestNews.get(selected).getTitle()
							+ "\n" + latestNews.get(selected).getLink().toString()
							+ "\n" + Html.fromHtml(data));
		} else if (position == 1) {
			// share on twitter
			if (DialogNToast.isNetworkAvailable(activity)) {
				// Twitter and facebook both need a network connection and a non-null link,
				// otherwise a toast says why nothing was shared. The twitter post holds title and
				// link only, while facebook also gets the description text.
				if (latestNews.get(selected).getLink() != null) {
					shareOnTwtitter(activity, 	latestNews.get(selected).getTitle()
							+ "\n" + latestNews.get(selected).getLink().toString());
				} else {
					DialogNToast.showToast(activity,
							"Please try again later !!!");
				}
			} else {
				DialogNToast.showToast(activity,
						"No Network Connection Available !!!");
			}
		} else if (position == 2) {
			// share on facebook
			if (DialogNToast.isNetworkAvailable(activity)) {
				if (latestNews.get(selected).getLink() != null) {
					shareOnFacebook(latestNews.get(selected).getTitle()
							+ "\n" + latestNews.get(selected).getLink().toString()
							+ "\n" + Html.fromHtml(data));
				} else {
					DialogNToast.showToast(activity,
							"Please try again later !!!");
				}
			} else {
				DialogNToast.showToast(activity,
						"No Network Connection Available !!!");
			}
		}
	}

}
