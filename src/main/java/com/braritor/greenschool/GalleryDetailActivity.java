/*
 * Shows one gallery. It sets the title from the "title" extra, wires the settings button, and
 * renders every photo URL of the gallery at the "position" extra as a full-width image in a
 * WebView, using an HTML string built here. It reads GalleryMainActivity.galleryInfolist directly,
 * so that list must still hold an entry at that index when this screen is created.
 */
package com.braritor.greenschool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * One gallery's title and photos. The "position" extra indexes
 * GalleryMainActivity.galleryInfolist.
 */
public class GalleryDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome_msg);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		ImageButton imgBtn = (ImageButton) findViewById(R.id.setting_img);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GalleryDetailActivity.this, SettingActivity.class));
			}
		});
		int position = getIntent().getIntExtra("position", 0);
		StringBuilder content = new StringBuilder("<html><body>");
		for (String photo : GalleryMainActivity.galleryInfolist.get(position).getPhotos()) {
			// htmlEncode escapes quotes and angle brackets in the URL, so a URL cannot end the src
			// attribute early.
			content.append("<img style=\"width:100%\" src=\"").append(TextUtils.htmlEncode(photo))
					.append("\" />");
		}
		content.append("</body></html>");
		((WebView) findViewById(R.id.web_view)).loadDataWithBaseURL(null, content.toString(),
				"text/html", "utf-8", null);
	}

	public void goBackHandler(View v) {
		finish();
	}
}
