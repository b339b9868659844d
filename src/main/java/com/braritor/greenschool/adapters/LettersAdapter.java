package com.braritor.greenschool.adapters;

import android.app.Activity;

import com.braritor.greenschool.LettersActivity;

/**
 * Rows of LettersActivity.datas, shared through LettersActivity.Share.
 */
public class LettersAdapter extends NewsLetterAdapter {

	public LettersAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public int getCount() {
		return LettersActivity.datas.size();
	}

	@Override
	protected String[] getRow(int position) {
		LettersActivity.Data data = LettersActivity.datas.get(position);
		return new String[] { data.title, data.heading, data.size };
	}

	@Override
	protected void share(int which, int position) {
		LettersActivity.Share(which, position, activity);
	}
}
