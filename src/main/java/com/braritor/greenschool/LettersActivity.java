/*
 * Downloads the letters feed with Jsoup on a background task and turns each list entry in the
 * first feed item's HTML description into a Data record shown in a ListView. A NewsLetterAsyncTask
 * empties the shared datas list when built, fills it in doInBackground, then onPostExecute closes
 * the progress dialog, attaches the adapter and opens a tapped entry's link in a browser. Creation
 * and the refresh button both build the task, show its dialog, then execute it. Share reads the
 * same static list by index to email or post an entry.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.braritor.greenschool.adapters.LettersAdapter;
import com.braritor.greenschool.email.EmailClientDeviceManager;
import com.braritor.local.classes.DialogNToast;
import com.braritor.local.classes.MyProgressDialog;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Lists newsletter entries scraped from the letters feed. datas is static so that the adapter and
 * the static Share method can reach the same list.
 */
public class LettersActivity extends ShareActivity {
	/**
	 * Each NewsLetterAsyncTask constructor swaps in a new empty list, doInBackground fills it, and
	 * Share and the item listeners index into it by position.
	 */
	public static ArrayList<Data> datas;
	/**
	 * Holds the dialog of the most recently started task, so a refresh overwrites it and
	 * onPostExecute closes whichever dialog it points to by then.
	 */
	public MyProgressDialog pd;
	public ListView list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().clearFlags(
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.letters);

		datas = null;
		list = (ListView) findViewById(R.id.news_list);
		ImageButton imgBtn = (ImageButton) findViewById(R.id.setting_img);
		imgBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(LettersActivity.this,
						SettingActivity.class));
			}
		});

		if (datas != null) {
			if (!datas.isEmpty()) {

				list.setAdapter(new LettersAdapter(LettersActivity.this));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressLint("NewApi")
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Log.e("ListItem", "Clicked in class");

						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getString(R.string.app_url)
										+ datas.get(position).urls));
						startActivity(browserIntent);

					}
				});

			} else {
				AsyncTask<Void, Void, Boolean> backGroundAsyncTask = new NewsLetterAsyncTask(
						this);
				// The dialog is given the task and shown before execute, so it is already up when
				// the fetch begins.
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
	 * Runs the same task, dialog and execute sequence as creation; building the task empties datas
	 * before the download finishes.
	 */
	public void refreshListHandler(View v) {
		AsyncTask<Void, Void, Boolean> backGroundAsyncTask = new NewsLetterAsyncTask(
				this);
		pd = new MyProgressDialog(this, backGroundAsyncTask);
		pd.show();
		backGroundAsyncTask.execute();
	}

	public void goBackHandler(View v) {
		finish();
	}

	public class NewsLetterAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private Context context;
		private Document doc;

		public NewsLetterAsyncTask(Context context) {
			this.context = context;
			// The list is replaced as soon as the task is built, on the thread that constructs it,
			// not inside doInBackground.
			datas = new ArrayList<Data>();
		}

		protected void onCancelled() {
			super.onCancelled();
			Toast.makeText(context,
					"News Letter: Background Task has canceled.",
					Toast.LENGTH_LONG).show();
		}

		protected void onPostExecute(final Boolean result) {
			// pd is replaced by each new task, so it may already be closed when this runs.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// With no parsed entries the list keeps whatever adapter and listener it already had.
			if (datas != null && !datas.isEmpty() && list != null) {

				list.setAdapter(new LettersAdapter(LettersActivity.this));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressLint("NewApi")
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Log.e("ListItem", "Clicked in Post");
						String url = context.getString(R.string.app_url)
								+ datas.get(position).urls;

						if (!url.contains("http://")
								&& !url.contains("https://")) {
							url = "http://" + url;
						}

						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						context.startActivity(browserIntent);
					}
				});

			}
			// result is false only when an exception escaped to the outer catch, such as a failed
			// download or a feed with no item, title or description.
			if (!result) {
				Toast.makeText(context, "Failed to load", Toast.LENGTH_LONG).show();
			}
		}

		protected void onPreExecute() {

		}

		protected Boolean doInBackground(final Void... params) {
			try {
				// The fetch runs off the UI thread. A failure is caught below and false is returned,
				// so onPostExecute shows whatever datas holds and says the load failed.
				doc = Jsoup.connect(
						context.getResources().getString(R.string.letters_url))
						.get();
				if (doc != null) {
					// Clearing first makes a successful download replace the list rather than
					// append to it; if parsing fails before the loop, the list stays empty.
					datas.clear();
					Elements items = doc.getElementsByTag("item");

					// Only the first <item> is read; its description text is itself HTML, so it is
					// parsed again as a document.
					Elements title = items.get(0).getElementsByTag("title");
					Elements description = items.get(0).getElementsByTag(
							"description");
					title.get(0).text();

					Document des_doc = Jsoup.parse(description.get(0).text());
					Elements h3 = des_doc.select("h3");
					Elements ul = des_doc.select("ul");

					Data data = null;
					try {
						// The j-th <ul> is paired with the j-th <h3>, which gives every entry in
						// that list its title.
						for (int j = 0; j < ul.size(); j++) {

							Elements li = ul.get(j).select("li");

							for (int i = 0; i < li.size(); i++) {

								data = new Data();
								try {
									data.title = h3.get(j).text();
									// A line "Spring issue (2 MB)" gives heading "Spring issue "
									// and size "2 MB"; without a '(' lastIndexOf returns -1,
									// substring throws, and the entry is dropped.
									data.heading = li
											.get(i)
											.text()
											.substring(
													0,
													li.get(i)
															.text()
															.lastIndexOf("("));

									String html = li.get(i).toString();
									// Offset 6 skips href=" and the -1 drops the closing quote
									// before target, so <a href="/x.pdf" target=...> yields
									// /x.pdf.
									data.urls = html.substring(
											html.indexOf("href=") + 6,
											html.indexOf(" targe") - 1);

									data.size = li
											.get(i)
											.text()
											.substring(
													li.get(i).text()
															.lastIndexOf("(") + 1,
													li.get(i).text()
															.lastIndexOf(")"));
								} catch (Exception e) {
									// A failure in one entry, including a missing h3 for index j,
									// discards only that entry.
									data = null;
									e.printStackTrace();
								}
								if(data!=null)
								datas.add(data);
							}

						}

					} catch (Exception e) {
						// Entries added before this point are kept and the task still returns
						// true.
						e.printStackTrace();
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
	 * position picks the channel: 0 email, 1 shareOnTwtitter, 2 shareOnFacebook; other values do
	 * nothing. selected must be a valid index into datas.
	 */
	public static void Share(int position, int selected, Activity activity) {
		if (position == 0) {

			String data = activity.getString(R.string.app_url)
					+ datas.get(selected).urls;
			EmailClientDeviceManager ecdm = new EmailClientDeviceManager(
					activity);
			// No preset recipients; the title is the subject and the body is the title, a newline,
			// then app_url joined to the stored link.
			ecdm.sendEmail(new String[] {}, datas.get(selected).title,
					datas.get(selected).title + "\n" + Html.fromHtml(data));

		} else if (position == 1) {
			// Both posting branches require a network connection and a non-null urls, and send the
			// title, a newline and the full link.
			if (DialogNToast.isNetworkAvailable(activity)) {

				if (datas.get(selected).urls != null) {

					shareOnTwtitter(activity,
							datas.get(selected).title
									+ "\n"
									+ activity.getString(R.string.app_url)
									+ datas.get(selected).urls);

				} else {
					DialogNToast.showToast(activity, "Please try again later !!!");
				}

			} else {
				DialogNToast.showToast(activity,
						"No Network Connection Available !!!");
			}

		} else if (position == 2) {

			if (DialogNToast.isNetworkAvailable(activity)) {

				if (datas.get(selected).urls != null) {

					shareOnFacebook(datas.get(selected).title
							+ "\n"
							+ activity.getString(R.string.app_url)
							+ datas.get(selected).urls);

				} else {
					DialogNToast.showToast(activity, "Please try again later !!!");
				}

			} else {
				DialogNToast.showToast(activity,
						"No Network Connection Available !!!");
			}

		}

	}


	public class Data {
		public String title = "";
		public String heading = "";
		public String urls = "";
		public String size = "";

	}
}
