/*
 * Turns each incoming push intent into a system notification on an IntentService worker thread.
 * onHandleIntent reads the text from the intent's "message" extra. It builds an auto-cancelling
 * notification with sound, titled with the app name, which opens MainScreen when tapped. It posts
 * the notification under a random id and then releases the wakeful intent. Intents without extras
 * are only logged and skip that release.
 */
package com.braritor.googlecloudmessaging;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.braritor.greenschool.MainScreen;
import com.braritor.greenschool.R;

import java.util.Random;

public class GcmMessageHandler extends IntentService {
	
	 private Handler handler;
	    /**
	     * The name passed to super names the IntentService worker thread.
	     */
	    public GcmMessageHandler() {
	        super("GcmMessageHandler");
	    }
	    @Override
	    public void onCreate() {
	        super.onCreate();
	        handler = new Handler();
	    }
	    @Override
	    protected void onHandleIntent(Intent intent) {
	Bundle extras = intent.getExtras();
	Log.e("extras", "extras = " + String.valueOf(extras));
	Log.e("extras", "extras = " + extras);
	if (extras == null) 
	{
		Log.e("extras", "extras = null");
	} 
	else
	{
		Log.e("extras", "extras != null");
	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	    // The getMessageType() intent parameter must be the intent you received
	    String messageType = gcm.getMessageType(intent);
	    Log.e("message_notification", "messageType = " + messageType);
	    String message_notification = extras.getString("message");
	    Log.e("message_notification", "message_notification = " + message_notification);
	    
		// nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998; if two messages draw the
		// same id, the later notification replaces the one already shown.
		int random_number = new Random().nextInt(8999) + 1000;
		
		// The sound is the device's default notification tone rather than a bundled file.
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
         NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent main_intent = new Intent(this, MainScreen.class);
		
        // CLEAR_TOP with SINGLE_TOP reuses a MainScreen already at the top of its task instead of
        // stacking another copy.
        main_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
             | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	
	// Request code 0 and flags 0 give every notification the same PendingIntent identity, so all
	// of them open the same MainScreen intent.
	PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
     0, main_intent,0);
	NotificationCompat.Builder builder = new NotificationCompat.Builder(this);


	Notification notification = builder.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.icon).setTicker(message_notification)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(getString(R.string.app_name))
				.setSound(alert)
				.setContentText(message_notification)
				.build();
		    mNotificationManager.notify(random_number, notification);
	    GcmReceiver.completeWakefulIntent(intent);
	    Log.e("mes", "mes != null");
	    }
	    }
	   
	    
}
