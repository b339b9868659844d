package com.braritor.googlecloudmessaging;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Takes the push service's broadcast and hands it to GcmMessageHandler under a wake lock.
 */
public class GcmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName handler = new ComponentName(context.getPackageName(),
				GcmMessageHandler.class.getName());
		startWakefulService(context, intent.setComponent(handler));
		setResultCode(Activity.RESULT_OK);
	}
}
