package com.braritor.greenschool.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.braritor.greenschool.R;

/**
 * The admin menu, in the order AdminMainActivity reads positions: push message, alerts, channels.
 */
public class AdminAdapter extends ArrayAdapter<String> {

	public AdminAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(
				R.array.admin_array));
	}
}
