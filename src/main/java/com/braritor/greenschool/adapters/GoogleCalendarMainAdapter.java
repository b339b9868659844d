/*
 * Lists Message entries as title, date and time rows. A month and year header shows above the
 * first row and above any row whose month or year differs from the row before, so entries need to
 * be in date order to get one header per month. The share button opens a dialog of the choices in
 * the share_array resource. It hands the picked index, the row position and the activity to
 * GoogleCalendarActivity.Share. Rows reuse recycled views through a ViewHolder, and the list must
 * not be null, since getCount calls size on it.
 */
package com.braritor.greenschool.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritor.greenschool.GoogleCalendarActivity;
import com.braritor.greenschool.R;
import com.braritor.rssfeedreaders.Message;

import java.util.List;

public class GoogleCalendarMainAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Message> calendar_list;
	private Activity activity;

	public GoogleCalendarMainAdapter(Activity activity, List<Message> data) {
		mInflater = LayoutInflater.from(activity);
		this.calendar_list = data;
		this.activity = activity;
	}

	public int getCount() {
		return calendar_list.size();
	}

	/**
	 * Returns the position, not the Message.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.custom_calender_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.titleHeader = (TextView) convertView.findViewById(R.id.title_header);
			holder.share = (ImageView) convertView.findViewById(R.id.share_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(calendar_list.get(position).getTitle());
		holder.date.setText(calendar_list.get(position).getDate());
		holder.time.setText(calendar_list.get(position).getTime());
		// Cleared first, because a recycled view may still show the previous row's header.
		// Position 0 always gets a header, as it has no predecessor.
		holder.titleHeader.setVisibility(View.GONE);
		if (position == 0) {
			holder.titleHeader.setVisibility(View.VISIBLE);
			holder.titleHeader.setText(getMonthYearString(calendar_list.get(position).getMonth(),calendar_list.get(position).getYear()));
		} else {
			// A row whose month or year differs from the row before gets a header.
			int currentMonth = calendar_list.get(position).getMonth(); // GETTING MONTH FROM CURRENT
																			// INDEX
			int previousMonth = calendar_list.get(position - 1).getMonth();// GETTING MONTH FROM PREVIOUS
																			// INDEX
			if (currentMonth != previousMonth || calendar_list.get(position).getYear() != calendar_list.get(position - 1).getYear()) {
				holder.titleHeader.setVisibility(View.VISIBLE);
				holder.titleHeader.setText(getMonthYearString(calendar_list.get(position).getMonth(),calendar_list.get(position).getYear()));
			} else {
				holder.titleHeader.setVisibility(View.GONE);
			}
		}
		// Set on every bind so the captured position belongs to the row now shown.
		holder.share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// which is the index of the tapped item in share_array, passed on unchanged
				// together with the row position.
				builder.setTitle(R.string.share).setItems(R.array.share_array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GoogleCalendarActivity.Share(which, position, activity);
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a new row is inflated.
	 */
	class ViewHolder {
		TextView title;
		TextView date;
		TextView time;
		TextView titleHeader;
		ImageView share;

	}

	/**
	 * Month 1 to 12 becomes its English name, and any other value gives an empty name. The year is
	 * taken as an offset from 2000: above 9 it gets 20 in front, so 14 gives 2014; otherwise it
	 * gets 200, so 7 gives 2007. So month 7 and year 7 give July 2007.
	 */
	private String getMonthYearString(int month, int year) {// GETING STRING VALUE FROM MONTH INTEGER

		String date = "";
		if (month == 1) {
			date = "January";
		} else if (month == 2) {
			date = "February";
		} else if (month == 3) {
			date = "March";
		} else if (month == 4) {
			date = "April";
		} else if (month == 5) {
			date = "May";
		} else if (month == 6) {
			date = "June";
		} else if (month == 7) {
			date = "July";
		} else if (month == 8) {
			date = "August";
		} else if (month == 9) {
			date = "September";
		} else if (month == 10) {
			date = "October";
		} else if (month == 11) {
			date = "November";
		} else if (month == 12) {
			date = "December";
		}

		if (year > 9) {
			date = date + " 20" + year;
		} else {
			date = date + " 200" + year;
		}

		return date;
	}

}
