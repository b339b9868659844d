/*
 * Shows CalendarActivity.calendars_list in a ListView built in code rather than inflated, with
 * CalendarMainAdapter drawing each row.
 */
package com.braritor.greenschool.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braritor.greenschool.CalendarActivity;
import com.braritor.greenschool.adapters.CalendarMainAdapter;

/**
 * CalendarActivity's list page.
 */
public class CalenderListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// The adapter is given the shared static list, so what it shows depends on what
		// CalendarActivity has loaded into it.
		listView.setAdapter(new CalendarMainAdapter(getActivity(), CalendarActivity.calendars_list));
		return listView;
	}
}
