/*
 * Binds Message items to news rows that show title and date, with a share button on each row.
 * Tapping the button opens a dialog listing R.array.share_array. The chosen index and the row's
 * position go to NewsActivity.Share.
 */
package com.braritor.greenschool.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braritor.greenschool.NewsActivity;
import com.braritor.greenschool.R;
import com.braritor.rssfeedreaders.Message;

import java.util.List;

/**
 * News rows: title and date, and a share button that offers share_array.
 */
public class NewsAdapter extends BaseAdapter {

	private Activity activity;
	private List<Message> news_list;

	public NewsAdapter(Activity activity, List<Message> data) {
		this.activity = activity;
		this.news_list = data;
	}

	public int getCount() {
		return news_list.size();
	}

	public Object getItem(int position) {
		return news_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.news_list_view, parent, false);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(news_list.get(position).getTitle());
		((TextView) convertView.findViewById(R.id.date)).setText(news_list.get(position).getDate());
		// The listener is set again on every bind so that a recycled row shares its current
		// position, not the one it was first made for; position is final so the inner classes can
		// capture it.
		convertView.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setTitle(R.string.share)
						.setItems(R.array.share_array, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the index of the tapped entry in share_array, so that
								// array's order must match the choices NewsActivity.Share handles.
								NewsActivity.Share(which, position, activity);
							}
						}).create().show();
			}
		});
		return convertView;
	}
}
