/*
 * Downloads the newsletter feed with Jsoup and lists one row per link found in it. In each item's
 * description, the nth h3 heading is paired with the nth ul, and every li of that list becomes a
 * Data record. The record holds the heading, the link text, the href and the size written in
 * parentheses. NewsLetterAsyncTask fills the static datas off the UI thread. Its onPostExecute
 * attaches a NewsLetterAdapter and a click listener that opens app_url plus the href in a browser.
 */
package com.braritor.greenschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.braritor.greenschool.adapters.NewsLetterAdapter;
import com.braritor.greenschool.email.EmailClientDeviceManager;
import com.braritor.local.classes.DialogNToast;
import com.braritor.local.classes.MyProgressDialog;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Lists newsletter links parsed from an RSS feed. The static datas is shared with the adapter
 * and with Share.
 */
public class NewsLetterActivity extends ShareActivity {
	/**
	 * Dialog of the most recent load. onPostExecute dismisses it only if it is still showing.
	 */
	public MyProgressDialog pd;
	public static ArrayList<Data> datas;
	public ListView list;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.news_letter);
		datas = null;

		list = (ListView) findViewById(R.id.news_list);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.setting_img);

		imgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsLetterActivity.this.startActivity(new Intent(
						NewsLetterActivity.this, SettingActivity.class));
			}
		});
		if (datas != null) {
			if (!datas.isEmpty()) {
				list.setAdapter(new NewsLetterAdapter(NewsLetterActivity.this));

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW, Uri
										.parse(NewsLetterActivity.this
												.getString(R.string.app_url)
												+ datas.get(position).urls));
						NewsLetterActivity.this.startActivity(browserIntent);

					}
				});
			} else {
				AsyncTask<Void, Void, Boolean> backGroundAsyncTask = new NewsLetterAsyncTask(
						this);
				pd = new MyProgressDialog(this, backGroundAsyncTask);
				pd.show();
				backGroundAsyncTask.execute();
			}
		} else {
			AsyncTask<Void, Void, Boolean> backGroundAsyncTask = new NewsLetterAsyncTask(
					this);
			pd = new MyProgressDialog(this, backGroundAsyncTask);
			pd.show();
			backGroundAsyncTask.execute();
		}
	}

	/**
	 * One newsletter link. Every field starts as an empty string, so a part that fails to parse
	 * stays empty rather than null.
	 */
	public class Data {
		public String title = "";
		public String heading = "";
		public String urls = "";
		public String size = "";
	}

	public class NewsLetterAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private Context context;
		private Document doc;

		/**
		 * Replaces the static list as soon as a task is built, on the creating thread, so a reload
		 * starts from an empty list before the download begins.
		 */
		public NewsLetterAsyncTask(Context context) {
			this.context = context;
			NewsLetterActivity.datas = new ArrayList<Data>();

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Toast.makeText(context, "News Letter: Background Task has canceled.", Toast.LENGTH_LONG).show();
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pd != null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}

			// The adapter and click listener are attached only when at least one record was
			// parsed. An empty or null list leaves the ListView as it was.
			if (datas != null) {
				if (!datas.isEmpty()) {
					if (list != null) {
						list.setAdapter(new NewsLetterAdapter(
								NewsLetterActivity.this));

						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@SuppressLint("NewApi")
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								String pdf_url = "";
								String url = context
										.getString(R.string.app_url)
										+ datas.get(position).urls;
								if (!(url.contains("http://") || url.contains("https://"))) {
									pdf_url = "http://" + url;
								} else {
									pdf_url = url;
								}
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(pdf_url));
								context.startActivity(browserIntent);
							}
						});
					}

				}
			}
			// Failure shows the toast even when records parsed before the error are already
			// listed.
			if (!result) {
				Toast.makeText(context, "Failed to load", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String url = context.getResources().getString(R.string.newsletter_url);

				// Jsoup fetches the feed and parses it with its HTML parser, which still finds
				// item, title and description elements by tag name.
				doc = Jsoup.connect(url).get();
				if (doc != null) {
					datas.clear();
					Elements items = doc.getElementsByTag("item");
					for (int i = 0; i < items.size(); i++) {
						Elements title = items.get(i).getElementsByTag("title");
						Elements description = items.get(i).getElementsByTag("description");
						// title.get(0) and description.get(0) throw for an item missing either
						// tag. That ends the load with false but keeps the records already added.
						// text() returns the description with entities decoded, so escaped HTML in
						// the feed becomes markup for Jsoup.parse.
						String titleS = title.get(0).text();
						// each h3 heading is followed by a ul of its links
						Document des_doc = Jsoup.parse(description.get(0).text());
						Elements h3 = des_doc.select("h3");
						Elements ul = des_doc.select("ul");
						Elements li ;
									
							// The jth h3 is paired with the jth ul by index. Fewer ul than h3
							// elements makes ul.get throw, which the outer catch turns into false.
							for(int j=0; j<h3.size(); j++){
								li = ul.get(j).select("li");
								for(Element em : li){
									Data data = new Data();
									data.title = h3.get(j).text();
									data.heading = em.select("a").text();
									String emS = em.toString();
									 try {
										// The href is cut from the li's HTML. The start skips the
										// six characters of href=" and the end stops one before "
										// targe" to drop the closing quote, so href="a.pdf" target
										// gives a.pdf. Size is the text between the last ( and
										// last ), so "Issue (2 MB)" gives 2 MB. If the first call
										// throws, both fields stay empty; if only the second
										// throws, only size stays empty. The record is added
										// either way.
										data.urls = emS.substring(emS.indexOf("href=") + 6, emS.indexOf(" targe") - 1);
										data.size = em.text().substring(em.text().lastIndexOf("(") + 1, em.text().lastIndexOf(")"));
								     } catch(Exception ex)  {
								    	 ex.printStackTrace();							    	     
								   }
									datas.add(data);
								}
								
							}
						

						}
					}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

	}

	/**
	 * Builds a new task, which empties datas at once, and a new dialog, then starts the load.
	 */
	public void refreshListHandler(View v) {

		AsyncTask<Void, Void, Boolean> backGroundAsyncTask = new NewsLetterAsyncTask(
				NewsLetterActivity.this);
		pd = new MyProgressDialog(NewsLetterActivity.this, backGroundAsyncTask);
		pd.show();
		backGroundAsyncTask.execute();
	}

	public void goBackHandler(View v) {
		finish();
	}
	
	/**
	 * Shares the record at index selected through the channel chosen by position: 0 email, 1
	 * twitter, 2 facebook; any other value does nothing. Each message carries the title and the
	 * full link, app_url followed by the href.
	 */
	public static void Share(int position, int selected, Activity activity) {
		
		if (position == 0) {
			// share using native email client
			String data = activity.getString(R.string.app_url)
					+ datas.get(selected).urls;
			EmailClientDeviceManager ecdm = new EmailClientDeviceManager(activity);
			// Html.fromHtml decodes any HTML entities in the link before it goes into the email
			// body.
			ecdm.sendEmail(new String[] {}, datas.get(selected).title,
					datas.get(selected).title
							+ "\n" + Html.fromHtml(data));
		} else if (position == 1) {
			// share on twitter
			if (DialogNToast.isNetworkAvailable(activity)) {
				// Twitter and facebook also need a network connection; without one a toast is
				// shown.
				if (datas.get(selected).urls != null) {
					shareOnTwtitter(activity, datas.get(selected).title
							+ "\n" + activity.getString(R.string.app_url)
							+ datas.get(selected).urls);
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
				if (datas.get(selected).urls != null) {
					shareOnFacebook(
							datas.get(selected).title
									+ "\n" + activity.getString(R.string.app_url)
									+ datas.get(selected).urls);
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
