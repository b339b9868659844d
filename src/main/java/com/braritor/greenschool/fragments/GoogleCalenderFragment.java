/*
 * Reuses CalenderFragment.monthView with GoogleCalendarActivity's events, so this page opens at
 * the first event's day and lists the events of the tapped day.
 */
package com.braritor.greenschool.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braritor.greenschool.GoogleCalendarActivity;

/**
 * GoogleCalendarActivity's calendar page.
 */
public class GoogleCalenderFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return CalenderFragment.monthView(getActivity(), inflater, container,
				GoogleCalendarActivity.calendars_list);
	}
}
