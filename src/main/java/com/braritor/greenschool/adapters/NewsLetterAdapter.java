/*
 * Binds NewsLetterActivity.datas to newsletter rows. getRow supplies the three texts for a
 * position, share routes a dialog choice, and getView uses both. A subclass can therefore point
 * the same row layout and dialog at other data by overriding getCount, getRow and share. The share
 * button opens a dialog of R.array.share_array and passes the chosen index with the row position.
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

import com.braritor.greenschool.NewsLetterActivity;
import com.braritor.greenschool.R;

import java.util.ArrayList;

/**
 * Rows of NewsLetterActivity.datas: section title, heading and size, and a share button that
 * offers share_array.
 */
public class NewsLetterAdapter extends BaseAdapter {

	/**
	 * Protected so subclasses can hand it to their own share target.
	 */
	protected Activity activity;
	// The list this adapter was made on: a refresh puts a new list in datas, then a new adapter.
	private final ArrayList<NewsLetterActivity.Data> datas = NewsLetterActivity.datas;

	public NewsLetterAdapter(Activity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return datas.size();
	}

	/** The row's section title, heading and size. */
	protected String[] getRow(int position) {
		NewsLetterActivity.Data data = datas.get(position);
		return new String[] { data.title, data.heading, data.size };
	}

	protected void share(int which, int position) {
		NewsLetterActivity.Share(which, position, activity);
	}

	/**
	 * Returns the position itself, not the row's Data.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.news_letter_list_view, parent,
					false);
		}
		// Texts come through getRow, so an override changes what is shown without changing this
		// method; entries 0, 1 and 2 fill title, heading and size.
		String[] row = getRow(position);
		((TextView) convertView.findViewById(R.id.title)).setText(row[0]);
		((TextView) convertView.findViewById(R.id.heading)).setText(row[1]);
		((TextView) convertView.findViewById(R.id.size)).setText(row[2]);
		convertView.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(activity).setTitle(R.string.share)
						.setItems(R.array.share_array, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								share(which, position);
							}
						}).create().show();
			}
		});
		return convertView;
	}
}
