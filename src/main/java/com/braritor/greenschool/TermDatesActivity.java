package com.braritor.greenschool;

import android.os.Bundle;

/**
 * The term dates the school publishes: the first item of its term dates feed.
 */
public class TermDatesActivity extends NewInformationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", getString(R.string.term_dates_url));
		getIntent().putExtra("title", getString(R.string.term_dates));
		super.onCreate(savedInstanceState);
	}
}
