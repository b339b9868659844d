/*
 * Shows a list of SettingsData channels, one row per entry, with the name (dashes turned into
 * spaces) and a remove icon. Tapping the icon asks for confirmation using the raw channel name.
 * Choosing Yes shows a MyProgressDialog kept in pd, and No just closes the dialog. Rows are
 * recycled through a ViewHolder stored in each view's tag.
 */
package com.braritor.greenschool.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritor.greenschool.R;
import com.braritor.greenschool.SettingActivity.SettingsData;
import com.braritor.local.classes.MyProgressDialog;

import java.util.ArrayList;

public class AdminChannelAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<SettingsData> settingsData;
	private MyProgressDialog pd;
	private Context context;

	public AdminChannelAdapter(Context context, ArrayList<SettingsData> settingsData) {
		this.mInflater = LayoutInflater.from(context);
		this.settingsData = settingsData;
		this.context = context;
	}

	/**
	 * A null list counts as empty, so the adapter can be built before any data exists.
	 */
	public int getCount() {
		return settingsData != null ? settingsData.size() : 0;
	}

	/**
	 * Returns the position itself rather than the entry; getData gives access to the SettingsData.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The same list the adapter was built with, not a copy, so changes made to it show after
	 * notifyDataSetChanged.
	 */
	public ArrayList<SettingsData> getData() {
		return settingsData;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.admin_channels_list_view, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.title);
			holder.remove = (ImageView) convertView.findViewById(R.id.remove_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String channelName = settingsData.get(position).channel.replaceAll("-", " ");
		holder.name.setText(channelName);

		// The listener is set on every bind, because a recycled row may hold one for an earlier
		// position.
		holder.remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				String title = "Do you want to remove channel " + settingsData.get(position).channel;
				builder.setTitle(title).setPositiveButton("Yes", new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pd = new MyProgressDialog(context);
						pd.show();

					}
				}).setNegativeButton("No", null);

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView remove;
	}

}
