/*
 * Shows the admin menu and opens the push, alert or channel screen for the tapped row.
 */
package com.braritor.greenschool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braritor.greenschool.adapters.AdminAdapter;

public class AdminMainActivity extends Activity {
	
	private AdminAdapter adapter;
	private ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.admin_main_layout);
		list = (ListView) findViewById(R.id.list);
		// AdminAdapter supplies the rows, so its order must line up with the positions handled
		// below.
		adapter = new AdminAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 opens push, 1 alerts and 2 channels; any other row does nothing.
				if (position == 0) {
					Intent intent = new Intent(AdminMainActivity.this,AdminPushActivity.class);
					startActivity(intent);
				} else if (position == 1) {
					Intent intent = new Intent(AdminMainActivity.this,AdminAlertActivity.class);
					startActivity(intent);
				} else if (position == 2) {
					Intent intent = new Intent(AdminMainActivity.this,AdminChannelActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Finishing the menu returns to the screen beneath it, which is the login screen when the menu
	 * was opened from there.
	 */
	public void goBackHandler(View v) {
		finish();
	}
}
