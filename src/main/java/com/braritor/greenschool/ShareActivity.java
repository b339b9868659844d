package com.braritor.greenschool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Screens that share to Twitter and Facebook. Both are handed the text through their own share
 * page (or app) by an Intent; Facebook's goes from the screen that was resumed last.
 */
public class ShareActivity extends Activity {

	static Activity sharingActivity;

	@Override
	protected void onResume() {
		super.onResume();
		sharingActivity = this;
	}

	public static void shareOnTwtitter(Activity activity, String text) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text))));
	}

	public static void shareOnFacebook(String text) {
		sharingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(text))));
	}
}
