package com.braritor.greenschool;

import android.app.Activity;
import android.os.Bundle;

import com.braritor.greenschool.fragments.CalenderFragment;
import com.braritor.rssfeedreaders.Message;

import java.util.List;

/**
 * A month view of the loaded events: CalendarActivity's, or GoogleCalendarActivity's when
 * CalendarActivity has none.
 */
public class SimpleCalendarViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Message> events = CalendarActivity.calendars_list;
		if (events.isEmpty()) {
			events = GoogleCalendarActivity.calendars_list;
		}
		setContentView(CalenderFragment.monthView(this, getLayoutInflater(), null, events));
	}
}
