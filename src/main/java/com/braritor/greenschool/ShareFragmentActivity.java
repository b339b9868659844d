/*
 * Lets screens that hold fragments register themselves as ShareActivity.sharingActivity on resume,
 * and forwards both share calls to ShareActivity, so Facebook sharing starts from whichever screen
 * resumed last.
 */
package com.braritor.greenschool;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/**
 * ShareActivity's sharing for screens that hold fragments.
 */
public class ShareFragmentActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		ShareActivity.sharingActivity = this;
	}

	public static void shareOnTwtitter(Activity activity, String text) {
		ShareActivity.shareOnTwtitter(activity, text);
	}

	public static void shareOnFacebook(String text) {
		ShareActivity.shareOnFacebook(text);
	}
}
