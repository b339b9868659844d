/*
 * Shows the app's home menu, built from the menu_array string resource, and opens a feature screen
 * for each tapped entry's action. On creation, getRegId obtains a push registration id in the
 * background. When an id arrives it is stored under "gcmappid", and if the device is not yet
 * marked registered, registerDevice posts device details with a persisted objectId to the server.
 * setValues, run from onCreate and onResume, clears notifications and schedules countAlerts four
 * seconds later, which recomputes the static unseen-alert count and refreshes the menu adapter;
 * onPause drops any pending run.
 */
package com.braritor.greenschool;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.braritor.greenschool.adapters.MenuAdapter;
import com.braritor.greenschool.background.AsyncTaskCallBack;
import com.braritor.greenschool.background.GalleryDataAsyncTask;
import com.braritor.greenschool.background.PostRequest2;
import com.braritor.models.SafeJSONArray;
import com.braritor.models.SafeJSONObject;
import com.braritor.models.Utilities;
import com.social.classes.OnCompleteAuthentication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * Of the two authentication callbacks, only failure has an effect, a long toast.
 */
public class MainScreen extends Activity implements OnCompleteAuthentication {

	GoogleCloudMessaging gcm;
	String regid;
	String result;
	private ListView menu_list;
	private MenuAdapter menuListAdapter;
	List<MenuDataHolder> menuListArray = new ArrayList<MenuDataHolder>();
	String[] menuOptions;
	/**
	 * Static, so the count outlives this instance; countAlerts resets it to zero and recounts it
	 * on each response.
	 */
	public static int alertnum = 0;
	/**
	 * Becomes true only when the device endpoint answers with the exact success message; getRegId
	 * checks it before calling registerDevice.
	 */
	boolean isDeviceRegistered = false;
	/**
	 * Created along with the activity on the main thread, so the runnables it posts run there;
	 * onPause clears it.
	 */
	private Handler alertCountHandler = new Handler();
	SafeJSONArray myChannelsArray;

	private final int PERMISSION_ALL = 1;
	private final int PERMISSION_CALENDAR = 2;
	/**
	 * Request code sent by the photos entry and matched in onRequestPermissionsResult, which opens
	 * the gallery once the permission is granted.
	 */
	private final int PERMISSION_STORAGE = 3;
	/**
	 * Remembered so the calendar permission result can pass the same list position to
	 * CalendarActivity.
	 */
	private int calendarPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		// Runs asynchronously, so the menu below is built before any registration id arrives.
		getRegId();
		setViews();
		setValues();
		setActions();

		menuOptions = getResources().getStringArray(R.array.menu_array);

		// A new instance starts with an empty list, so the list is filled here and blank entries
		// are skipped. For example, "News/news/icon" gives title News and action news.
		if (menuListArray == null || menuListArray.size() == 0) {
			for (int i = 0; i < menuOptions.length; i++) {
				String value = menuOptions[i];
				if (value != null && value.length() > 0) {
					menuListArray.add(new MenuDataHolder(value));
				}
			}
		}
		menu_list.setVisibility(View.VISIBLE);
		menuListAdapter = new MenuAdapter(MainScreen.this, menuListArray);
		menu_list.setAdapter(menuListAdapter);

		// Gallery data is fetched only while the shared static list is empty, so later visits
		// reuse it.
		if (GalleryMainActivity.galleryInfolist.isEmpty())
			new GalleryDataAsyncTask(this).execute();

		ImageView logo = (ImageView) findViewById(R.id.logo_c);
		logo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch (action) {

				// Opens logo_url on touch-down; returning false leaves the event unconsumed.
				case MotionEvent.ACTION_DOWN:

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(getResources().getString(R.string.logo_url)));
					startActivity(intent);

					break;

				}
				return false;
			}
		});

		final ImageButton imgBtn = (ImageButton) findViewById(R.id.setting_img);

		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainScreen.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Each return to the screen reschedules the alert count and clears notifications, then
		// redraws the menu.
		setValues();
		if (menuListAdapter != null) {
			menuListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Drops a pending countAlerts run so it does not fire while the screen is paused.
		alertCountHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void OnAuthenticationSucceeded() {

	}

	@Override
	public void OnAuthenticationFailed() {

		Toast.makeText(this, "Twitter Authentication Failed.",
				Toast.LENGTH_LONG).show();
	}

	public void setViews() {

		menu_list = (ListView) findViewById(R.id.menu_list);
	}

	public void setValues() {

		// Posts countAlerts to run on the main thread 4000 ms later.
		alertCountHandler.postDelayed(new Runnable() {
			public void run() {
				countAlerts();
			}
		}, 4000);

		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted.
		nMgr.cancelAll();

	}

	public void setActions() {

		menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Dispatch is on the action part of the menu entry string; an action with no
				// matching branch, such as MAP, does nothing.
				MenuDataHolder holder = menuListArray.get(position);
				String action = holder.action;

				if (action.equals("alerts")) {

					Intent intent = new Intent(MainScreen.this,
							AlertActivity.class);
					startActivity(intent);

				} else if (action.equals("news")) {
					Intent intent = new Intent(MainScreen.this,
							NewsActivity.class);
					startActivity(intent);
				} else if (action.equals("newsletters")) {

					Intent intent = new Intent(MainScreen.this,
							NewsLetterActivity.class);
					startActivity(intent);
				} else if (action.equals("calendar")) {

					calendarPosition = position;

					Intent intent = new Intent(MainScreen.this,
							CalendarActivity.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}

				else if (action.equals("photos")) {

					// From API 23 storage access is a runtime permission. If it is held, the
					// gallery opens at once; otherwise a request is made and
					// onRequestPermissionsResult opens the gallery if it is granted. Older
					// versions open the gallery directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int permissionCheck = ContextCompat.checkSelfPermission(
								MainScreen.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);

						if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
							Intent intent = new Intent(MainScreen.this,
									GalleryMainActivity.class);
							startActivity(intent);

						} else {
							String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

							ActivityCompat.requestPermissions(MainScreen.this,
									PERMISSIONS, PERMISSION_STORAGE);
						}
					} else {

						Intent intent = new Intent(MainScreen.this,
								GalleryMainActivity.class);
						startActivity(intent);
					}

				} else if (action.equals("MAP")) {

				}

				else if (action.equals("info")) {
					Intent intent = new Intent(MainScreen.this,
							NewInformationActivity.class);
					startActivity(intent);
				}

				else if (action.equals("links")) {
					Intent intent = new Intent(MainScreen.this,
							LinksActivity.class);
					startActivity(intent);

				} else if (action.equals("term_date")) {

					Intent intent = new Intent(MainScreen.this,
							TermDatesActivity.class);
					startActivity(intent);
				}

				else if (action.equals("letters")) {

					Intent intent = new Intent(MainScreen.this,
							LettersActivity.class);
					startActivity(intent);
				}

				else if (action.equals("home_work")) {

					// Reuses NewInformationActivity with letters_url and the menu title; a
					// non-null url extra replaces both of that screen's defaults.
					Intent intent = new Intent(MainScreen.this,
							NewInformationActivity.class);
					intent.putExtra("url",
							getResources().getString(R.string.letters_url));
					intent.putExtra("title", holder.title);
					startActivity(intent);
				}

			}

		});
	}

	/**
	 * Builds eight letter-or-digit characters by rejection. Each draw is a character code from 32
	 * to 123, and draws that are not letters or digits are discarded, so the loop runs until eight
	 * are kept.
	 */
	public String randomNumbers() {

		Random generator = new Random();
		StringBuilder stringBuilder = new StringBuilder();
		int i = 0;
		while (i < 8) {
			char temp = (char) (generator.nextInt(92) + 32);
			if (Character.isLetterOrDigit(temp)) {
				stringBuilder.append(temp);
				i++;
			}
		}

		return stringBuilder.toString();
	}

	public void registerDevice() {
		TimeZone tz = TimeZone.getDefault();
		PackageManager manager = getPackageManager();
		String version = null;
		String timeZone = tz.getID();
		String versionRelease = Build.VERSION.RELEASE;
		String objectId = Utilities.getSharedPreferencesString(this, "objectId");

		Log.e("objectId", "objectId  = " + objectId);
		// The objectId is created once, as eight random characters followed by the current
		// milliseconds. It is saved so that registerDevice and countAlerts send the same id later.
		if (objectId == null || objectId.length() == 0) {
			objectId = randomNumbers() + System.currentTimeMillis();
			Utilities.setSharedPreferencesString(this, "objectId", objectId);
		}

		// If the package lookup fails, version stays null and is still passed to setParam as
		// txtAppVersions.
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = Integer.toString(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String tokenId = Utilities.getSharedPreferencesString(this, "gcmappid");
		PostRequest2 postRequest = new PostRequest2(this,
				new AsyncTaskCallBack() {

					@Override
					public void onRequestComplete(String response) {

						Log.e("response Register", "response = " + response);

						SafeJSONObject jSon = new SafeJSONObject(response);
						SafeJSONObject resObj = jSon.getJSONObject("response");
						String message = resObj.getString("message");
						// Only this exact message marks the device registered; any other reply
						// leaves the flag false.
						if (message
								.equals("Device Installation successfully updated")) {
							isDeviceRegistered = true;
						}

					}
				});

		postRequest.setParam("txtClientID", getString(R.string.parse_app_id));
		postRequest
				.setParam("txtClientKey", getString(R.string.parse_client_key));
		postRequest.setParam("txtObjectID", objectId);
		postRequest.setParam("txtDeviceType", "Android");
		postRequest.setParam("txtTimeZone", timeZone);
		postRequest.setParam("txtOSVersion", versionRelease);
		postRequest.setParam("txtAppVersions", version);

		// The token parameter is added only when a non-empty token is stored; getRegId stores the
		// token before calling this method.
		if (tokenId.length() > 0) {
			postRequest.setParam("txtDeviceTokenAndroid", tokenId);
		}

		postRequest.execute("https://www.schoolapps.example/ws/device.php");

	}

	/**
	 * Posts objectId and the client credentials to the alert list endpoint. The callback keeps
	 * only alerts for the user's channels and counts the unseen ones into alertnum.
	 */
	public void countAlerts() {
		PostRequest2 postRequest = new PostRequest2(this,
				new AsyncTaskCallBack() {

					@Override
					public void onRequestComplete(String response) {

						SafeJSONObject jSon = new SafeJSONObject(response);
						SafeJSONObject resObj = jSon.getJSONObject("response");

						SafeJSONArray alertArray = resObj
								.getJSONArray("alerts");

						SafeJSONArray myAlerts = new SafeJSONArray();

						// Kept in a field as well as being used for the filter below.
						myChannelsArray = resObj.getJSONArray("mychannels");

						// Keep only alerts posted to one of the user's channels
						for (int i = 0; i < alertArray.length(); i++) {

							for (int j = 0; j < myChannelsArray.length(); j++) {
								String name = myChannelsArray.getString(j)
										.trim();
								SafeJSONObject obj = alertArray
										.getJSONObject(i);
								String channel_name = obj.getString("p_Channels")
										.trim();

								// A match needs the channel name in double quotes inside
								// p_Channels: with p_Channels ["Year 3","Sports"] and name Sports,
								// the quoted "Sports" matches. The break stops an alert from being
								// added once for each channel it matches.
								if (channel_name.contains("\"" + name + "\"")) {

									myAlerts.addJSONObject(obj);
									break;
								}
							}
						}

						int i = 0;
						String objID;
						// Reset before counting so repeated responses do not add to the previous
						// total.
						alertnum = 0;
						Log.e("myAlerts", " myAlerts = " + myAlerts.toString());

						// Count the alerts that have not been seen yet
						for (i = 0; i < myAlerts.length(); i++) {

							objID = myAlerts.getJSONObject(i)
									.getString("p_AlertID");
							// An alert is unseen unless the boolean preference "Alert" plus its id
							// is true; for example, id 42 reads the key Alert42.
							boolean isSeen = Utilities
									.getSharedPreferencesBoolean(
											MainScreen.this, "Alert" + objID);
							if (isSeen != true) {
								alertnum++;
							}

						}

						Log.e("alertnum", "alertnum = " + alertnum);
						// Redraws the menu after the count changes.
						menuListAdapter.notifyDataSetChanged();
					}
				});

		String objectId = Utilities.getSharedPreferencesString(this, "objectId");
		postRequest.setParam("txtObjectID", objectId);
		postRequest.setParam("txtClientID", getString(R.string.parse_app_id));
		postRequest
				.setParam("txtClientKey", getString(R.string.parse_client_key));

		postRequest.execute("https://www.schoolapps.example/ws/listalert.php");
	}

	public void getRegId() {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// The client is created once and reused if this task runs again.
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(getApplicationContext());
					}

					try {
						// register blocks on the network, so it runs on this background thread. On
						// IOException, regid keeps its previous value (null on the first run), and
						// onPostExecute then skips storage and registration.
						regid = gcm.register(getString(R.string.PROJECT_NUMBER));
						String value = getString(R.string.PROJECT_NUMBER);
						Log.v("PROJECT_NUMBER", "PROJECT_NUMBER = " + value);

					} catch (IOException e) {
						e.printStackTrace();
					}

					msg = regid;

					Log.v("GCM", "!!!!! " + regid);

				}

				catch (Exception ex) {
					Log.e("GCM", "Error: " + ex.getMessage());
				}
				Log.v("before_msg", "before_msg = " + msg);
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

				Log.e("msg", "msg = " + msg);
				result = msg;
				Log.e("result", "result = " + result);
				// Only a non-empty id is saved, and it triggers registerDevice only while the
				// device is not yet marked registered.
				if (result != null && result.length() > 0) {

					Utilities.setSharedPreferencesString(MainScreen.this,
							"gcmappid", result);

					if (isDeviceRegistered != true) {
						Log.e("isDeviceRegistered ", "isDeviceRegistered = "
								+ isDeviceRegistered);
						registerDevice();
					}

				}
			}
		}.execute(null, null, null);

	}

	/**
	 * Returns false at the first permission not granted. Below API 23, or with a null context or
	 * permission list, it returns true without checking.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
				&& context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// PERMISSION_ALL results are ignored. Calendar and storage results open their screen only
		// when the first permission was granted, and unknown codes go to the superclass.
		switch (requestCode) {

		case PERMISSION_ALL: {

			break;
		}

		case PERMISSION_CALENDAR: {

			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Intent intent = new Intent(MainScreen.this,
						CalendarActivity.class);
				intent.putExtra("position", calendarPosition);
				startActivity(intent);
			}

			break;
		}

		case PERMISSION_STORAGE: {

			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Intent intent = new Intent(MainScreen.this,
						GalleryMainActivity.class);
				startActivity(intent);
			}

			break;
		}

		default: {

			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
		}

	}

}
