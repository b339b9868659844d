/*
 * Shows the server's channel list as rows of checkboxes and keeps the user's chosen channels in
 * step with the server. onCreate binds the views and then starts a POST. The POST's callback
 * stores the full channel array and the selected names, and installs a GeneralAdapter whose rows
 * come from populateData. Toggling a row's box edits selectedArray and posts the whole selection
 * back at once. Separately, the static retriveLocalChannels and saveLocalChannels move the static
 * settingsData list to and from SharedPreferences, as a JSON array of SettingsData objects under
 * the key local_settings.
 */
package com.braritor.greenschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braritor.greenschool.adapters.GeneralAdapter;
import com.braritor.greenschool.background.AsyncTaskCallBack;
import com.braritor.greenschool.background.PostRequest;
import com.braritor.greenschool.background.PostRequest2;
import com.braritor.listeners.GeneralAdapterListener;
import com.braritor.local.classes.MyProgressDialog;
import com.braritor.models.SafeJSONArray;
import com.braritor.models.SafeJSONObject;
import com.braritor.models.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {

	/**
	 * Static, so these views and the settingsData list are shared across instances and reachable
	 * without one.
	 */
	public static ListView listView;
	public static ImageButton btnSetting;
	/**
	 * Filled by retriveLocalChannels and written out by saveLocalChannels, which needs it to be
	 * non-null.
	 */
	public static ArrayList<SettingsData> settingsData;

	List<String> list = new ArrayList<String>();
	GeneralAdapter mAdapter;
	public static final String PREFS_NAME = "green_school_new";
	public static MyProgressDialog pd;
	/**
	 * Every channel from the last list response, handed to the adapter to show row by row.
	 */
	SafeJSONArray channelsArray;
	/**
	 * Names of the channels the user has chosen, taken from the response's mychannels array.
	 * Checkbox toggles then edit it in place, and postChannelToServer sends it whole.
	 */
	SafeJSONArray selectedArray;
	SafeJSONArray myChannelsArray;
	/**
	 * ID of the channel most recently toggled, set in the checkbox listener.
	 */
	int channel_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.setting_layout);

		// setViews must come first, because setActions attaches a listener to btnSetting and the
		// list request's callback sets the adapter on listView.
		setViews();
		setValues();
		setActions();
	}

	public void refreshListHandler(View v) {
	}

	/**
	 * Replaces settingsData with the entries stored under local_settings. When nothing is stored
	 * (the default empty string) or the text is not a JSON array, it returns without touching
	 * settingsData. Array elements that are not objects are skipped.
	 */
	public static void retriveLocalChannels(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String tempData = settings.getString("local_settings", "");

		if (tempData.length() > 0) {
			JSONArray array = null;
			try {
				array = new JSONArray(tempData);
			} catch (JSONException e) {

			}
			if (array != null) {
				settingsData = new ArrayList<SettingActivity.SettingsData>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = null;
					try {
						obj = array.getJSONObject(i);
					} catch (JSONException e) {

					}
					if (obj != null) {
						SettingActivity.SettingsData data = new SettingActivity.SettingsData(obj);
						if (data != null) {
							settingsData.add(data);
						}
					}
				}
			}
		}
	}

	/**
	 * Writes every settingsData entry back as a JSON array under local_settings, overwriting what
	 * was there. Each entry goes through SettingsData.toString and is parsed back into a
	 * JSONObject, and commit writes synchronously. settingsData must not be null, or the loop
	 * throws.
	 */
	public static void saveLocalChannels(Context context) {
		JSONArray array = new JSONArray();

		for (SettingsData data : settingsData) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(data.toString());
			} catch (JSONException e) {

			}
			if (obj != null) {
				array.put(obj);
			}
		}

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("local_settings", array.toString()).commit();
	}

	public void goBackHandler(View v) {
		this.finish();
	}

	public void setViews() {
		listView = (ListView) findViewById(R.id.news_list);
		btnSetting = (ImageButton) findViewById(R.id.setting_img);
	}

	public void setValues() {
		generalPostRequest();
	}

	public void setActions() {
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, AdminLoginActivity.class));
			}
		});

	}

	/**
	 * Asks the list service for all channels and for this device's chosen ones. The device is
	 * identified by the objectId kept in shared preferences, plus the client id and key from
	 * string resources.
	 */
	public void generalPostRequest() {
		PostRequest postRequest = new PostRequest(this, new AsyncTaskCallBack() {

			@Override
			public void onRequestComplete(String response) {

				Log.e("response", "response =" + response);

			// The reply is read as a response object carrying a channels array and a mychannels
			// array. A new adapter replaces the old one on each reply.
			SafeJSONObject jSon = new SafeJSONObject(response)
						.getJSONObject("response");
				channelsArray = jSon.getJSONArray("channels");
				selectedArray = jSon.getJSONArray("mychannels");

				mAdapter = new GeneralAdapter(SettingActivity.this, new GeneralAdapterListener() {

			@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						return populateData(position, convertView, parent);
					}
				});
				mAdapter.setArray(channelsArray);
				listView.setAdapter(mAdapter);

			
			}
		});
		String objectId = Utilities.getSharedPreferencesString(this, "objectId");
		Log.e("objectId", "objectId  = " + objectId);
		postRequest.setParam("txtObjectID", objectId);
		postRequest.setParam("txtClientID", getString(R.string.parse_app_id));
		postRequest.setParam("txtClientKey", getString(R.string.parse_client_key));
		postRequest.execute("https://www.channel-service.example/ws/listchannel.php");

	}

	/**
	 * Builds one row per call, inflating a fresh view rather than reusing convertView, so each row
	 * carries exactly one checkbox listener. The name is shown with dashes turned into spaces,
	 * while matching and posting use the raw name.
	 */
	public View populateData(final int position, View convertView, ViewGroup parent) {
		final SafeJSONObject channel = mAdapter.getItem(position);
		View view = getLayoutInflater().inflate(R.layout.setting_link_list, parent, false);
		TextView name = (TextView) view.findViewById(R.id.title);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		String channel_name = channel.getString("p_CustomChannels");
		String channel_text = channel_name.replaceAll("-", " ");
		name.setText(channel_text);
		checkBox.setEnabled(true);
		checkBox.setChecked(false);
		// The box starts unchecked and is ticked if any selected entry equals the raw name, since
		// contains plus equal length means equality. For example, the selected value Sports-Day
		// against the channel Sports gives contains true, but the lengths are 10 and 6, so there
		// is no tick. This runs before the listener is attached, so it posts nothing.
		for (int i = 0; i < selectedArray.length(); i++) {
			String value = selectedArray.getString(i);
			Log.e("checkbox", "value = " + value + " ,equals ( " + channel_name + ")");
			if (value.contains(channel_name) && value.length() == channel_name.length()) {
				checkBox.setChecked(true);
			}
		}
		checkBox.setTag(position);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("POSITION", "POSITiON = " + position);
				final SafeJSONObject pos_channel = mAdapter.getItem(position);
				channel_id = pos_channel.getInt("p_ChannelID");
				String channel_name_selected = pos_channel.getString("p_CustomChannels");
				if (isChecked) {
					checkBox.setEnabled(true);
					checkBox.setChecked(true);
					selectedArray.addString(channel_name_selected);
					Log.e("selectedArray", "ItemAdded  = " + selectedArray);
				} else if (isChecked == false) {
					checkBox.setEnabled(true);
					checkBox.setChecked(false);
					selectedArray = selectedArray.removeSafeJsonString(channel_name_selected, selectedArray);
					Log.e("SELECTED", "SELECTED = " + selectedArray);

				}
				postChannelToServer();
			}
		});

		return view;
	}

	/**
	 * Sends the complete selection, serialised as JSON text in txtChannels, with the same device
	 * and client parameters as the list request. The reply is only logged.
	 */
	public void postChannelToServer() {
		PostRequest2 postRequest2 = new PostRequest2(this, new AsyncTaskCallBack() {

			@Override
			public void onRequestComplete(String response) {
				Log.e("response", "response Selected = " + response);
			}
		});
		Log.e("selectedArray", "selectedArray in post = " + selectedArray);
		String objectId = Utilities.getSharedPreferencesString(this, "objectId");
		postRequest2.setParam("txtObjectID", objectId);
		postRequest2.setParam("txtClientID", getString(R.string.parse_app_id));
		postRequest2.setParam("txtClientKey", getString(R.string.parse_client_key));
		postRequest2.setParam("txtChannels", selectedArray.toString());

		postRequest2.execute("https://www.channel-service.example/ws/device.php");

	}

	// Local Classes
	public static class SettingsData {
		/**
		 * One stored channel: its name and whether it is enabled. The JSON produced by toString is
		 * what the JSONObject constructor reads back.
		 */
		public String channel;
		public boolean isEnabled;

		public SettingsData(String channel, boolean isEnabled) {
			this.channel = channel;
			this.isEnabled = isEnabled;
		}

		/**
		 * Missing or mistyped keys are skipped, leaving channel null and isEnabled false.
		 */
		public SettingsData(JSONObject obj) {
			try {
				channel = obj.getString("channel");
			} catch (JSONException e) {

			}
			try {
				isEnabled = obj.getBoolean("isEnabled");
			} catch (JSONException e) {

			}
		}

		/**
		 * Produces a JSON object with the keys channel and isEnabled. A null channel leaves the
		 * channel key out, and the JSONObject constructor then reads it back as null.
		 */
		@Override
		public String toString() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("channel", channel);
			} catch (JSONException e) {

			}
			try {
				obj.put("isEnabled", isEnabled);
			} catch (JSONException e) {

			}
			return obj.toString();
		}
	}
}
