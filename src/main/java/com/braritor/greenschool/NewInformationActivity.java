/*
 * Shows the description of the first item of an RSS feed as styled HTML in a WebView. onCreate
 * chooses the feed URL and heading, which default to information_url and "Contact", then shows a
 * progress dialog and starts BackgroundAsyncTask. Its doInBackground parses the feed through
 * FeedParserFactory into messages. onPostExecute then dismisses the dialog and either renders the
 * page or shows a failure toast.
 */
package com.braritor.greenschool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braritor.local.classes.MyProgressDialog;
import com.braritor.rssfeedreaders.FeedParser;
import com.braritor.rssfeedreaders.FeedParserFactory;
import com.braritor.rssfeedreaders.Message;
import com.braritor.rssfeedreaders.ParserType;

import java.util.List;

public class NewInformationActivity extends Activity {
	private List<Message> messages;
	private String url;
	private MyProgressDialog pd;
	WebView mWebView;
	private String title;
	private String kH1Color, kAColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome_msg);
		kH1Color = getResources().getString(R.string.h1_color);
		kAColor = getResources().getString(R.string.anchor_color);
		
		title = "Contact";
		
		url = getResources().getString(R.string.information_url);
		String url_value = getIntent().getStringExtra("url");
		
		if(url_value != null)
			url = url_value;

		// The title extra is read only when a url extra was given, so a url without a title leaves
		// the heading null.
		if (url_value != null)
			title = getIntent().getStringExtra("title");

		TextView text_view_title = (TextView) findViewById(R.id.title);
		text_view_title.setText(title);

		final ImageButton imgBtn = (ImageButton) findViewById(R.id.setting_img);

		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(NewInformationActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		AsyncTask<Void, Void, Boolean> backGroundAsyncTask = new BackgroundAsyncTask();
		pd = new MyProgressDialog(this, backGroundAsyncTask);
		pd.show();
		backGroundAsyncTask.execute();
		mWebView.requestFocus();
	}

	private void loadFeed(ParserType parserType) {
		try {

			// The URL is set on a static factory field before a parser is requested.
			FeedParserFactory.feedUrl = url;

			FeedParser parser = FeedParserFactory.getParser(parserType);
			messages = parser.parse();

		} catch (Throwable t) {
			Log.e("AndroidNews", t.getMessage(), t);
		}
	}

	public class BackgroundAsyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPostExecute(Boolean result) {
			NewInformationActivity.this.pd.dismiss();
			// Only the first feed item is shown; a null description becomes an empty page body.
			if (messages != null && !messages.isEmpty()) {
				String description = messages.get(0).getDescription();
				if (description == null) {
					description = "";
				}
				
				Spannable sp = new SpannableString(description);
				 Linkify.addLinks(sp, Linkify.ALL);
				// The h1 and anchor colours from resources go into inline CSS, and the description
				// is placed in the body as HTML.
				String content = "<html><head><style> body{ margin:0; padding:5px; } h1,h2,h3 { color:"+kH1Color+"; font-family:Arial, Helvetica, sans-serif; font-size:25px; line-height:125%} a:link, a:active, a:visited {color:"+kAColor+";}</style></head><body style=\"font-family:Arial, Helvetica, sans-serif; line-height:125%; font-size:15px; \"> "
						+ sp + " </body></html>";
				Log.v("content", "showing =" + content);
				mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			} else {
				Toast.makeText(NewInformationActivity.this,
						"Failed to load",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The date format is set before parsing. The task always returns true, so
			// onPostExecute judges success by messages.
			Message.setDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
			loadFeed(ParserType.ANDROID_SAX);
			return true;
		}
	}

	/**
	 * Finishes the activity; the View parameter matches a click handler signature.
	 */
	public void goBackHandler(View vw) {
		finish();
	}
}
