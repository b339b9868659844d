/*
 * Shows the school's custom channels, adds new ones and deletes existing ones through the web
 * service. onCreate requests the channel list, and its callback builds a GeneralAdapter whose rows
 * come from populateData. Later add and delete calls swap the fresh channel arrays from their
 * responses into that same adapter. Channel names travel with spaces replaced by hyphens and are
 * shown with hyphens turned back into spaces. Each request sends the stored user name, the
 * in-memory admin password, and the app id and client key resources.
 */
package com.braritor.greenschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braritor.greenschool.adapters.AdminChannelAdapter;
import com.braritor.greenschool.adapters.GeneralAdapter;
import com.braritor.greenschool.background.AsyncTaskCallBack;
import com.braritor.greenschool.background.PostRequest;
import com.braritor.listeners.GeneralAdapterListener;
import com.braritor.local.classes.MyProgressDialog;
import com.braritor.models.SafeJSONArray;
import com.braritor.models.SafeJSONObject;
import com.braritor.models.Utilities;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class AdminChannelActivity extends Activity {

	private static ArrayList<SettingActivity.SettingsData> settingsData;
	private static AdminChannelAdapter adapter;
	private ListView listView;
	private static MyProgressDialog pd;
	private Button addChannelBtn;
	private EditText addChannelEdt;
	String channel_id;
	SafeJSONArray channels_array;
	SafeJSONArray myChannels_array;
	GeneralAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing FLAG_FULLSCREEN lets the status bar show on this screen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.admin_channels_layout);
		// Views are bound first because setActions and the list request callback both use them.
		setViews();
		setValues();
		setActions();
	}

	public void setViews()
	{
		
		listView = (ListView) findViewById(R.id.list);
		addChannelBtn = (Button) findViewById(R.id.add_channels_btn);
		addChannelEdt = (EditText) findViewById(R.id.add_channels_edt);
	}
	
	public void setValues()
	{
		generalPostRequest();
	}
	
	public void setActions()
	{
		addChannelBtn.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
							String addChannel = addChannelEdt.getText().toString();
						// Only an empty field is rejected; text made only of spaces passes and is
						// sent as hyphens.
						if (addChannel.length() <= 0) {
								Toast.makeText(AdminChannelActivity.this,"Channel can't be empty",Toast.LENGTH_SHORT).show();
						} else {
						PostRequest postRequests = new PostRequest( AdminChannelActivity.this,
												new AsyncTaskCallBack() {
											@Override
											public void onRequestComplete(String response) {
											SafeJSONObject json = new SafeJSONObject(response);
											// The add service answers with the full channel list,
											// which replaces the adapter's data in place.
											SafeJSONArray channels_array = json.getJSONObject("response").getJSONArray("channels");
										    mAdapter.setArray(channels_array);
										    mAdapter.notifyDataSetChanged();
										
											
																}

														});
										// Spaces become hyphens before sending, so "year five
										// news" goes out as "year-five-news"; populateData
										// reverses this for display.
										addChannel = addChannel.replaceAll(" ","-");
										String user_name = Utilities.getSharedPreferencesString(AdminChannelActivity.this,"user_name");
										String user_password = AdminLoginActivity.password;
										postRequests.setParam("txtUserName",user_name);
										postRequests.setParam("txtPassword",user_password);
										postRequests.setParam("txtClientID",getString(R.string.parse_app_id));
										postRequests.setParam("txtClientKey",getString(R.string.parse_client_key));
										postRequests.setParam("txtCustomChannels",addChannel);
										postRequests.execute("https://www.schoolportal.example/ws/channel.php");
										}

									}
								});
					}
	
	public void goBackHandler(View v) {
		finish();
	}
	
	public void generalPostRequest() {
		PostRequest postRequest = new PostRequest(this,
				new AsyncTaskCallBack() {
					@Override
					public void onRequestComplete(String response) {

						SafeJSONObject json = new SafeJSONObject(response);
						
						SafeJSONObject obj = json.getJSONObject("response");
						
						// Both arrays are read from the "response" object, but only channels feeds
						// the list.
						channels_array = obj.getJSONArray("channels");
						myChannels_array =  obj.getJSONArray("mychannels");
						mAdapter = new GeneralAdapter(
								AdminChannelActivity.this,
								new GeneralAdapterListener() {

									@Override
									public View getView(int position,
											View convertView,
											ViewGroup parent) {
										return populateData(position,convertView,parent);
									}

								});
						// setArray runs before setAdapter so the first layout already has rows.
						mAdapter.setArray(channels_array);
						listView.setAdapter(mAdapter);
					}								
				});
		String user_name = Utilities.getSharedPreferencesString(this,
				"user_name");
		// Empty until a login attempt in this process has stored the password in
		// AdminLoginActivity.
		String user_password = AdminLoginActivity.password;
		postRequest.setParam("txtUserName", user_name);
		postRequest.setParam("txtPassword", user_password);
		postRequest.setParam("txtClientID",
				getString(R.string.parse_app_id));
		postRequest.setParam("txtClientKey",
				getString(R.string.parse_client_key));
		postRequest
				.execute("https://www.schoolportal.example/ws/listchannel.php");

		 }
	
	/**
	 * Inflates a new row on each call without reusing convertView, which the class-level
	 * ViewHolder suppression covers.
	 */
	public View populateData(final int position, View convertView, ViewGroup parent){
		SafeJSONObject channel = mAdapter.getItem(position);
		View view = getLayoutInflater().inflate(R.layout.admin_channels_list_view,parent, false);
		TextView txt_name = (TextView) view.findViewById(R.id.title);
		ImageView img_remove = (ImageView) view.findViewById(R.id.remove_img);
		// Reverses the add step's hyphen encoding, so "year-five-news" shows as "year five news";
		// a name that truly contained a hyphen also shows with a space.
		String text =  channel.getString("p_CustomChannels").replaceAll("-"," ");
		txt_name.setText(text);
		img_remove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item is fetched again at tap time by the row's position, and its id is kept
				// in the channel_id field for the YES handler.
				SafeJSONObject channel =  mAdapter.getItem(position);
				channel_id = channel.getString("p_ChannelID");
				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(AdminChannelActivity.this);
				alertDialog.setTitle("Confirm Delete...");
				alertDialog.setMessage("Are you sure you want delete this?");
               
				alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					PostRequest delpostRequest = new PostRequest(AdminChannelActivity.this,new AsyncTaskCallBack() {
										
									@Override
									public void onRequestComplete(String response) {
									SafeJSONObject json = new SafeJSONObject(response);
									
									
									// The delete service returns the remaining channels, so the
									// list is rebuilt from them rather than the row being dropped
									// locally.
									SafeJSONArray newChannelArray = json.getJSONObject("response").getJSONArray("channels");
									mAdapter.setArray(newChannelArray);
									mAdapter.notifyDataSetChanged();
									}
																							
																});
										String user_name = Utilities.getSharedPreferencesString(AdminChannelActivity.this,"user_name");
										String user_password = AdminLoginActivity.password;
										delpostRequest.setParam("txtUserName", user_name);
										delpostRequest.setParam("txtPassword", user_password);
										// Reads the channel_id field, so it sends whichever
										// channel's remove button was tapped most recently.
										delpostRequest.setParam("txtChannelID", channel_id);
										delpostRequest.setParam("txtClientID",getString(R.string.parse_app_id));
										delpostRequest.setParam("txtClientKey",getString(R.string.parse_client_key));
										delpostRequest.execute("https://www.schoolportal.example/ws/deletechannel.php");
										}

										});

				alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				}
							});
				alertDialog.show();
				}
		
				});
		
				return view;
		}
	}
