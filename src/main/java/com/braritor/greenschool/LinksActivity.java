/*
 * Shows the links page by fetching an RSS feed through FeedParserFactory on a background task and
 * rendering the first message's description in a WebView. The description is cleaned with Jsoup's
 * relaxed whitelist and wrapped in an HTML page whose CSS uses heading and link colors read from
 * resources in onCreate. loadFeed writes messages on the worker thread and onPostExecute reads it
 * on the UI thread, showing a toast when it is null or empty. Links tapped in the page open in
 * another app instead of inside the WebView.
 */
package com.braritor.greenschool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class LinksActivity extends Activity {

	WebView mWebView;
	/**
	 * Read from resources in onCreate before the task starts, then spliced into the page's CSS.
	 */
	private String kH1Color = "", kAColor = ""; 
	
	private MyProgressDialog pd;
	private List<Message> messages;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().clearFlags(
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome_msg);
		
		kH1Color = getResources().getString(R.string.h1_color);
		kAColor = getResources().getString(R.string.anchor_color);
		
		ImageButton imgBtn = (ImageButton)findViewById(R.id.setting_img);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LinksActivity.this, SettingActivity.class));
			}
		});      
		                  
		Log.e("Links", "titles = " + getResources().getString(R.string.links));
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.links));
		mWebView = (WebView) findViewById(R.id.web_view);
		 mWebView.setWebViewClient(new WebViewClient() { 
             // Returning true stops the WebView from navigating itself; the URL is handed to an
             // ACTION_VIEW intent instead.
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	  Intent i = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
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

	public class BackgroundAsyncTask extends
			AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute() {

		}

		protected Boolean doInBackground(final Void... params) {
			Message.setDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");

			loadFeed(ParserType.ANDROID_SAX);

			// Returns true whatever loadFeed does; a failure surfaces as null or empty messages,
			// which onPostExecute reports.
			return true;
		}

		protected void onPostExecute(final Boolean result) {
			pd.dismiss();
			String mime = "text/html";
			String encoding = "utf-8";
			
			if(messages != null && !messages.isEmpty()) {
			String description = messages.get(0).getDescription();
			if (description != null) {
				// Relaxed cleaning removes scripts and other tags outside Jsoup's list before the
				// feed text is embedded in the page.
				description = Jsoup.clean(description, Whitelist.relaxed());
			}
			String htmlIntroduction = "<html><head><style>" +
					"h1,h2,h3 { color:" +kH1Color + "; font-family:Lato-Bold; }" +
					" li,a {font-family:Lato-Regular}" + 
						" a:link, a:active, a:visited {color:" + kAColor + "}" +
						"</style></head>" +
					"<body style=\"font-family:Lato-Regular; padding:5px; font-size:12px;\">" + description + " </body></html>";
			
			// With a null base URL, the page has no origin to resolve relative links against.
			mWebView.loadDataWithBaseURL(null, htmlIntroduction, mime, encoding,
					null);
		}
			else {
				Toast.makeText(LinksActivity.this, "Failed to load", Toast.LENGTH_LONG).show();
			}

		}
	}
	
	 private void loadFeed(ParserType type) {
		    try {
		      // feedUrl is a static field on the factory, so it is assigned before getParser is
		      // called.
		      FeedParserFactory.feedUrl = getResources().getString(R.string.links_url);
		      FeedParser parser = FeedParserFactory.getParser(type);
		      messages = parser.parse();
		    }
		    catch (Throwable t) { 
		    }
		  } 
	 
		public void goBackHandler(View v) {
			finish();
		}
}
