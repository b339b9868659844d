/*
 * Lists newsletter entries in a ListView through NewsLetterAdapter; tapping a row opens the
 * app_url resource followed by that entry's urls in a browser. When datas is null or empty,
 * onCreate starts NewsLetterAsyncTask behind a progress dialog, and the refresh button does the
 * same at any time. The task fetches the information_url resource with Jsoup on a background
 * thread and walks its item elements. Its onPostExecute then dismisses the dialog, attaches the
 * adapter when datas has entries, and shows a toast when loading failed.
 */
package com.braritor.greenschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.braritor.greenschool.adapters.NewsLetterAdapter;
import com.braritor.local.classes.MyProgressDialog;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Newsletter list screen. datas is static, so loaded entries survive recreation of the screen and
 * are reused instead of fetched again.
 */
public class InformationActivity extends Activity {

	public static ArrayList<Data> datas;
	public ListView list;
	public MyProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.news_letter);
		list = (ListView) findViewById(R.id.news_list);

		// A null list and an empty list both lead to a fetch; only entries left by an earlier load
		// skip it.
		if (datas != null) {
			if (!datas.isEmpty()) {
				list.setAdapter(new NewsLetterAdapter(this));
				list.setOnItemClickListener(new OnItemClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes datas directly, so the adapter's rows must be in the
						// same order as the list.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getString(R.string.app_url)
										+ datas.get(position).urls));
						startActivity(browserIntent);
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
	 * Each tap starts a new task, and its constructor replaces datas at once, before the download
	 * finishes.
	 */
	public void refreshListHandler(View v) {
		AsyncTask<Void, Void, Boolean> backGroundAsyncTask = new NewsLetterAsyncTask(
				this);
		pd = new MyProgressDialog(this, backGroundAsyncTask);
		pd.show();
		backGroundAsyncTask.execute();
	}

	public void goBackHandler(View v) {
		this.finish();
	}

	/**
	 * Fields start as empty strings, so building a link from urls never inserts the text "null".
	 */
	public class Data {
		// Generic data info
		public String title = "";
		public String heading = "";
		public String urls = "";
		public String size = "";
	}

	public class NewsLetterAsyncTask extends
			AsyncTask<Void, Void, Boolean> {
		private Context context;
		private Document doc;

		public NewsLetterAsyncTask(Context context) {
			this.context = context;
			// Runs on the UI thread when the task is created, so the shared list is already empty
			// while the download is in progress.
			datas = new ArrayList<Data>();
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
			try {
				doc = Jsoup
						.connect(
								context.getResources().getString(
										R.string.information_url)).get();

				if (doc != null) {
					datas.clear();
					// Each item's description text is itself HTML, so it is parsed again as a
					// document to reach its p and ul elements; a missing title, description or
					// paragraph makes get(0) throw, and the catch below turns that into FALSE.
					Elements items = doc.getElementsByTag("item");
					for (int i = 0; i < items.size(); i++) {

						Elements title = items.get(i)
								.getElementsByTag("title");

						Elements description = items.get(i)
								.getElementsByTag("description");

						title.get(0).text();
						Document des_doc = Jsoup.parse(description.get(0)
								.text());

						Elements paragraphs = des_doc.select("p");
						paragraphs.get(0).text();

						Elements sizes = des_doc.select("ul");

						sizes.remove(0);
					}
				} // if (doc != null)

			} catch (Exception e) {

				// Any network or parse error ends the task with FALSE, which triggers the failure
				// toast.
				e.printStackTrace();
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Dismisses only a dialog that is still showing.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			// The adapter and click handler are attached only when datas has entries; otherwise
			// the list keeps whatever it showed before.
			if (datas != null && !datas.isEmpty() && list != null) {

				list.setAdapter(new NewsLetterAdapter(InformationActivity.this));

				list.setOnItemClickListener(new OnItemClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(context.getString(R.string.app_url)
										+ datas.get(position).urls));
						context.startActivity(browserIntent);
					}
				});
			}
			if (!result) {
				Toast.makeText(context, "Failed to load", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
		}
	}
}
