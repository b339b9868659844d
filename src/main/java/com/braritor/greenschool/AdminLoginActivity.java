/*
 * Signs the admin in against the school web service and opens the admin menu on success. setValues
 * prefills the user name from shared preferences and the password from the static field, so
 * reopening the screen in the same process shows the last entry. A login tap with both fields
 * filled calls generalPostRequest, which stores the credentials first and then posts them. The
 * callback opens AdminMainActivity only when response.status is "1".
 */
package com.braritor.greenschool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.braritor.greenschool.background.AsyncTaskCallBack;
import com.braritor.greenschool.background.PostRequest;
import com.braritor.models.SafeJSONObject;
import com.braritor.models.Utilities;

public class AdminLoginActivity extends Activity {

	Button btnLogin;
	EditText et_username, et_password;
	/** The admin password, kept in memory only: the admin screens send it with each request. */
	static String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.admin_login_layout);
		setViews();
		setValues();
		setActions();
	}
	
	public void setViews()
	{
		et_username = (EditText) findViewById(R.id.admin_username_edt);
		et_password = (EditText) findViewById(R.id.admin_password_edt);
		btnLogin = (Button) findViewById(R.id.login_btn);
	}
	
	public void setValues()
	{		
		String user = Utilities.getSharedPreferencesString(this, "user_name");
		et_username.setText(user);
		et_password.setText(password);
	}
	
	public void setActions()
	{
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user_name = et_username.getText().toString();
				String user_password = et_password.getText().toString();
				// The user name is checked first, so with both fields empty only the user name
				// message appears.
				if (user_name.length() == 0) {
					Toast.makeText(AdminLoginActivity.this, "Username can't be empty", Toast.LENGTH_LONG).show();
				} else if (user_password.length() == 0) {
					Toast.makeText(AdminLoginActivity.this, "Password can't be empty", Toast.LENGTH_LONG).show();
				} else {
					generalPostRequest();
				}
			}
		});
	}


	public void generalPostRequest() {
		PostRequest postRequest = new PostRequest(this,
				new AsyncTaskCallBack() {
					@Override
					public void onRequestComplete(String response) {
						Log.e("response", " response = " + response);
						SafeJSONObject json = new SafeJSONObject(response);	
						// Any status other than "1" goes to the else branch and is treated as a
						// failed login.
						String status = json.getJSONObject("response").getString("status");
						if(status.equals("1")){
							Intent intent = new Intent(AdminLoginActivity.this, AdminMainActivity.class);
							// This screen stays on the back stack, so going back from the menu
							// returns here.
							startActivity(intent);
							}
						else{
							Toast.makeText(AdminLoginActivity.this,"Invalid username or password",Toast.LENGTH_SHORT).show();
							}

					}
				});
		String user_name = et_username.getText().toString();
		String user_password =et_password.getText().toString();
		// The password itself is masked in this log line; only the user name is written.
		Log.e("User & ", "Password = " +user_name + " pass = ****");

		// Credentials are saved before the request is sent, so the other admin screens reuse them
		// even when the server rejects the login.
		Utilities.setSharedPreferencesString(this, "user_name", user_name);
		password = user_password;
		Log.e("parse ID ", "App = " + getString(R.string.parse_app_id));
		postRequest.setParam("txtUserName", user_name);
		postRequest.setParam("txtPassword", user_password);
		postRequest.setParam("txtClientID",
				getString(R.string.parse_app_id));
		postRequest.setParam("txtClientKey",
				getString(R.string.parse_client_key));
		postRequest
		.execute("https://www.schoolportal.example/ws/authenticateschool.php");

	}

	public void goBackHandler(View v) {
		finish();
	}

	
}
