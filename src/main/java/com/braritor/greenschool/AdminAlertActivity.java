/*
 * Lists the admin's alerts from the school web service and lets each one be deleted after a
 * confirmation dialog. onCreate fetches the list through generalPostRequest. The GeneralAdapter is
 * created only when the response arrives, and it hands each row to populateData. Every request
 * sends the stored user name, the password held in AdminLoginActivity, and the app id and client
 * key string resources. A delete request's response carries the refreshed alert list, which
 * replaces the adapter's data.
 */
package com.braritor.greenschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braritor.greenschool.adapters.GeneralAdapter;
import com.braritor.greenschool.background.AsyncTaskCallBack;
import com.braritor.greenschool.background.PostRequest;
import com.braritor.listeners.GeneralAdapterListener;
import com.braritor.local.classes.MyProgressDialog;
import com.braritor.models.SafeJSONArray;
import com.braritor.models.SafeJSONObject;
import com.braritor.models.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdminAlertActivity extends Activity {
	
	private ListView listView;
	String alert_id;
	private static MyProgressDialog pd;
	GeneralAdapter mAdapter;
	SafeJSONObject alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing FLAG_FULLSCREEN lets the status bar show on this screen.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.admin_alert_layout);
		// setViews must run before setValues, because the response callback started there attaches
		// its adapter to listView.
		setViews();
		setValues();
		setActions();
	}
	
	public void setViews()
	{
		listView = (ListView) findViewById(R.id.list);
	}
	
	public void setValues()
	{
		generalPostRequest();
	}
	
	public void setActions()
	{
		
	}
	
	public void goBackHandler(View v) {
		finish();
	}


	public void generalPostRequest() {
		PostRequest postRequest = new PostRequest(this,
				new AsyncTaskCallBack() {
					@Override
					public void onRequestComplete(String response) 
					{
						Log.v("response", "response = " + response);
						// Expects the body to be an object whose "response" object holds an
						// "alerts" array.
						SafeJSONObject json = new SafeJSONObject(response);
						SafeJSONArray pushArray = json.getJSONObject(
								"response").getJSONArray(
								"alerts");
						mAdapter = new GeneralAdapter(
								AdminAlertActivity.this,
								new GeneralAdapterListener() {

									@SuppressLint({ "ViewHolder", "SimpleDateFormat" })
									@Override
									public View getView(int position,
											View convertView,
											ViewGroup parent) {
										
										return populateData(position,convertView,parent);
									}									

								});
						// Data is set before the adapter is attached, so the first layout pass
						// already sees the rows.
						mAdapter.setArray(pushArray);
						listView.setAdapter(mAdapter);
					}
				});
		String user_name = Utilities.getSharedPreferencesString(this,
				"user_name");
		// Read from AdminLoginActivity's static field, which stays empty until a login attempt in
		// this process fills it.
		String user_password = AdminLoginActivity.password;
		postRequest.setParam("txtUserName", user_name);
		postRequest.setParam("txtPassword", user_password);
		postRequest.setParam("txtClientID",
				getString(R.string.parse_app_id));
		postRequest.setParam("txtClientKey",
				getString(R.string.parse_client_key));
		postRequest
				.execute("https://www.schoolportal.example/ws/listalert.php");

		 }
	
	public View populateData(final int position, View convertView, ViewGroup parent){
		// The alert field is overwritten on every row bind, so it only holds the last row drawn;
		// the click handler below reads its row again by position.
		alert = mAdapter.getItem(position);
		// A fresh row is inflated on every call and convertView is not reused, which is why the
		// ViewHolder lint check is suppressed on the caller.
		View view = getLayoutInflater().inflate(R.layout.admin_alert_list_view,parent, false);
			TextView txt_title = (TextView) view
						.findViewById(R.id.title);
			TextView txt_time = (TextView) view
					.findViewById(R.id.time);
			TextView txt_date = (TextView) view
					.findViewById(R.id.date);
			ImageView img_remove = (ImageView) view.findViewById(R.id.remove_img);
			String title = alert.getString("p_Message");
			String date = alert.getString("p_CreatedAt");
			
			txt_title.setText(title);
			// p_CreatedAt is parsed with a year-month-day hour:minute:second pattern, then shown
			// as day number with short month name and as 24-hour time.
			SimpleDateFormat input = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf = new SimpleDateFormat("d MMM");
			SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");
            String day;
			try {
				Date parsed = input.parse(date);
				String time = sdf_time.format(parsed);
				day = sdf.format(parsed);
				txt_date.setText(day);
				txt_time.setText(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			img_remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				// The id is looked up at tap time from the row's fixed position, so it matches the
				// row whose button was pressed.
				String alert_id = mAdapter.getItem(position).getString("p_AlertID");
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(AdminAlertActivity.this);
				alertDialog.setTitle("Confirm Delete...");
				alertDialog.setMessage("Do you want to remove alert");
               
				alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					PostRequest delpostRequest = new PostRequest(AdminAlertActivity.this,new AsyncTaskCallBack() {
															
								@Override
								public void onRequestComplete(String response) {
									Log.e("RESPONSE", "response = "+response);
									SafeJSONObject json = new SafeJSONObject(response);
									// The delete service returns the remaining alerts, so the
									// whole list is replaced rather than the row being removed
									// locally.
									SafeJSONArray newAlertArray = json.getJSONObject("response").getJSONArray("alerts");
									mAdapter.setArray(newAlertArray);
									mAdapter.notifyDataSetChanged();
									
									}
								});
										String user_name = Utilities.getSharedPreferencesString(AdminAlertActivity.this,"user_name");
										String user_password = AdminLoginActivity.password;
										delpostRequest.setParam("txtUserName", user_name);
										delpostRequest.setParam("txtPassword", user_password);
										delpostRequest.setParam("txtAlertID", alert_id);
										delpostRequest.setParam("txtClientID",getString(R.string.parse_app_id));
										delpostRequest.setParam("txtClientKey",getString(R.string.parse_client_key));
										delpostRequest.execute("https://www.schoolportal.example/ws/deletealert.php");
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
