/*
 * Builds the month page that the calendar screens share: a CalendarView above a list of the
 * selected day's events. monthView is static so other screens can reuse it with their own event
 * list. It opens the calendar at the first event's date, or today, and fills the list for that day
 * directly. Each later day tap filters the whole event list again.
 */
package com.braritor.greenschool.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.ListView;

import com.braritor.greenschool.CalendarActivity;
import com.braritor.greenschool.R;
import com.braritor.rssfeedreaders.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * CalendarActivity's calendar page: the month, and the events of the chosen day.
 */
public class CalenderFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return monthView(getActivity(), inflater, container, CalendarActivity.calendars_list);
	}

	/**
	 * The month view of events, opened at the first event's day.
	 */
	public static View monthView(final Context context, LayoutInflater inflater, ViewGroup container,
			final List<Message> events) {
		View view = inflater.inflate(R.layout.calendar_month, container, false);
		CalendarView calendarView = (CalendarView) view.findViewById(R.id.calendar_view);
		final ListView dayEvents = (ListView) view.findViewById(R.id.day_events);
		calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				showDay(context, dayEvents, events, year, month, dayOfMonth);
			}
		});
		Calendar day = Calendar.getInstance();
		// Only the first event is checked, so the opening day follows list order, not the earliest
		// date; an empty list, or a first event without a parsed date, opens on today.
		if (!events.isEmpty() && events.get(0).getDateObject() != null) {
			day.setTime(events.get(0).getDateObject());
		}
		calendarView.setDate(day.getTimeInMillis());
		showDay(context, dayEvents, events, day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		return view;
	}

	/**
	 * month is zero-based in both Calendar and CalendarView, so it compares directly with
	 * Calendar.MONTH.
	 */
	private static void showDay(Context context, ListView dayEvents, List<Message> events, int year,
			int month, int dayOfMonth) {
		List<String> rows = new ArrayList<String>();
		Calendar day = Calendar.getInstance();
		for (Message event : events) {
			Date start = event.getDateObject();
			if (start != null) {
				day.setTime(start);
				if (day.get(Calendar.YEAR) == year && day.get(Calendar.MONTH) == month
						&& day.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
					// Rows read as time, two spaces, then title; events without a date never
					// appear.
					rows.add(event.getTime() + "  " + event.getTitle());
				}
			}
		}
		dayEvents.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
	}
}
