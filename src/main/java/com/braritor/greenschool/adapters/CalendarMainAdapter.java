/*
 * Binds each Message row's title, date and time into a recycled custom_calender_list view, and
 * decides per row whether the month and year header shows. The share button reads the entry at the
 * same position in CalendarActivity.calendars_list, not in the adapter's own list. It sends that
 * entry's description and link as plain text to an app that accepts ACTION_SEND. Rows and shared
 * text line up only while both lists hold the same entries in the same order.
 */
package com.braritor.greenschool.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritor.greenschool.CalendarActivity;
import com.braritor.greenschool.R;
import com.braritor.rssfeedreaders.Message;

import java.util.List;

/**
 * Lists Message entries and shows a month and year header above the first row of each run of
 * entries of the same month and year. The list must not be null, because getCount calls size on it.
 */
public class CalendarMainAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Message> calendar_list;
	/**
	 * Kept so the row's click listener can start the share intent.
	 */
	private Activity activity;

	public CalendarMainAdapter(Activity activity, List<Message> data) {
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
		Log.e("title", "title = " + calendar_list.get(position).getDate());
		  // Reset first, because a recycled view may still show a header from the row it held
		  // before.
		  holder.titleHeader.setVisibility(View.GONE);
		  // The first row has no predecessor, so it always gets a header.
		  if (position == 0) {
			  holder.titleHeader.setVisibility(View.VISIBLE);
			  Log.e("Year", "Year = " + calendar_list.get(position).getYear());
        	  holder.titleHeader.setText(getMonthYearString(calendar_list.get(position).getMonth(),calendar_list.get(position).getYear()));
          }
          else{
        	  // A row whose month or year differs from the row before gets a header; the list is
        	  // assumed to be in date order.
        	  int currentMonth= calendar_list.get(position).getMonth(); // GETTING MONTH FROM CURRENT
        	  																// INDEX
        	  int previousMonth= calendar_list.get(position-1).getMonth();// GETTING MONTH FROM PREVIOUS
																			// INDEX
              if (currentMonth != previousMonth || calendar_list.get(position).getYear() != calendar_list.get(position-1).getYear()) { //CHECHING WHETHER BOTH MONTH ARE DIFFERENT IF DIFFRENT THEN DISPLAY LABEL
            	  Log.e("Year", "Year = " + calendar_list.get(position).getYear());
            	  holder.titleHeader.setVisibility(View.VISIBLE);
            	  holder.titleHeader.setText(getMonthYearString(calendar_list.get(position).getMonth(),calendar_list.get(position).getYear()));
              }
              else{ //OTHERWISE HIDE LABEL
             	  holder.titleHeader.setVisibility(View.GONE);
              }
          	
          }	
          // Reassigned on every bind so the captured position matches the row now shown.
          holder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = calendar_list.get(position).getTitle();
				String date = calendar_list.get(position).getDate();
				String descriptions = CalendarActivity.calendars_list.get(position).getDescription();
				// Html.fromHtml strips the description's markup, then the entry's link follows on
				// its own line.
				String share_Text = Html.fromHtml(descriptions) + "\n" + CalendarActivity.calendars_list.get(position).getLink().toString();
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, share_Text);
				sendIntent.setType("text/plain");
				activity.startActivity(sendIntent);

			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a new row is inflated.
	 */
	class ViewHolder {
		TextView title; 
		TextView date;
		TextView time;
		TextView titleHeader;
		ImageView share;

	}

	/**
	 * Month 1 to 12 becomes its English name, and any other value gives an empty name. A year
	 * above 9 is read as two digits after 2000, so month 3 and year 14 give March 2014. A year of
	 * 9 or less is appended as it is, so month 3 and year 5 give March 5.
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
			date = date + " " + year;
		}

		return date;
	}

	
}
