package com.braritor.greenschool.adapters;

import android.app.Activity;

import com.braritor.greenschool.LettersActivity;

import java.util.ArrayList;

/**
 * Rows of LettersActivity.datas, shared through LettersActivity.Share.
 */
public class LettersAdapter extends NewsLetterAdapter {

	// The list this adapter was made on, as in NewsLetterAdapter.
	private final ArrayList<LettersActivity.Data> datas = LettersActivity.datas;

	public LettersAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	protected String[] getRow(int position) {
		LettersActivity.Data data = datas.get(position);
		return new String[] { data.title, data.heading, data.size };
	}

	@Override
	protected void share(int which, int position) {
		LettersActivity.Share(which, position, activity);
	}
}
