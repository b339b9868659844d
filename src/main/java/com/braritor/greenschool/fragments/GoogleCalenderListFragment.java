/*
 * Shows GoogleCalendarActivity.calendars_list in a ListView built in code, with
 * GoogleCalendarMainAdapter drawing the rows; it mirrors CalenderListFragment for the other event
 * source.
 */
package com.braritor.greenschool.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braritor.greenschool.GoogleCalendarActivity;
import com.braritor.greenschool.adapters.GoogleCalendarMainAdapter;

/**
 * GoogleCalendarActivity's list page.
 */
public class GoogleCalenderListFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// Reads the static list when the view is created, so it shows what that activity has
		// loaded by then.
		listView.setAdapter(new GoogleCalendarMainAdapter(getActivity(),
				GoogleCalendarActivity.calendars_list));
		return listView;
	}
}
