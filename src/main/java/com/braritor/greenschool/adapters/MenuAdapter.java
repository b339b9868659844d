/*
 * Turns MenuDataHolder entries into menu rows for MainScreen. Each row shows the entry's title and
 * the drawable whose resource name is the entry's image string. The row whose action is "alerts"
 * also shows MainScreen.alertnum as a badge when it is above zero; other rows, and a count of
 * zero, hide the badge.
 */
package com.braritor.greenschool.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braritor.greenschool.MainScreen;
import com.braritor.greenschool.MenuDataHolder;
import com.braritor.greenschool.R;

import java.util.List;

/**
 * A row a menu entry: its image by name and its title. The alerts row shows the unread count.
 */
public class MenuAdapter extends BaseAdapter {

	private MainScreen activity;
	private List<MenuDataHolder> menu_list;

	public MenuAdapter(MainScreen activity, List<MenuDataHolder> data) {
		this.activity = activity;
		this.menu_list = data;
	}

	public int getCount() {
		return menu_list.size();
	}

	public Object getItem(int position) {
		return menu_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given and inflates only when there is none.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.menu_list_view, parent, false);
		}
		MenuDataHolder holder = menu_list.get(position);
		((TextView) convertView.findViewById(R.id.menu_title)).setText(holder.title);
		((ImageView) convertView.findViewById(R.id.menu_img)).setImageResource(activity.getResources()
				.getIdentifier(holder.image, "drawable", activity.getPackageName()));
		// The badge is shown or hidden on every bind because a recycled row may still carry the
		// previous row's visible count.
		TextView count = (TextView) convertView.findViewById(R.id.alert_count);
		if ("alerts".equals(holder.action) && MainScreen.alertnum > 0) {
			count.setVisibility(View.VISIBLE);
			count.setText(String.valueOf(MainScreen.alertnum));
		} else {
			count.setVisibility(View.GONE);
		}
		return convertView;
	}
}
