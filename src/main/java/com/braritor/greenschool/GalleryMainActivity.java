/*
 * Lists gallery titles from the static galleryInfolist and opens GalleryDetailActivity for a
 * tapped row, passing its index and title. onCreate finds the views, binds the adapter and wires
 * the listeners in that order, because setValues and setActions use the fields that setViews
 * fills. When the shared list is empty, it starts GalleryDataAsyncTask. That task refills the list
 * and calls setValues again. The refresh handler starts the task whether or not the list is empty.
 */
package com.braritor.greenschool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braritor.greenschool.background.GalleryDataAsyncTask;
import com.braritor.local.classes.GalleryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the school's photo galleries by title.
 */
public class GalleryMainActivity extends Activity {

	/**
	 * Shared with GalleryDetailActivity and GalleryDataAsyncTask, and it outlives this screen, so
	 * a later visit shows the last loaded galleries without fetching them again.
	 */
	public static List<GalleryData> galleryInfolist = new ArrayList<GalleryData>();
	private ListView listView;
	private ImageButton imgBtnSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.news);
		setViews();
		setValues();
		setActions();
		if (galleryInfolist.isEmpty()) {
			new GalleryDataAsyncTask(this).execute();
		}
	}

	public void setViews() {
		listView = (ListView) findViewById(R.id.news_list);
		imgBtnSetting = (ImageButton) findViewById(R.id.setting_img);
	}

	/**
	 * Builds a new adapter from a copy of the titles, so it must run again after the list changes;
	 * an empty list gives an empty view.
	 */
	public void setValues() {
		List<String> titles = new ArrayList<String>();
		for (GalleryData gallery : galleryInfolist) {
			titles.add(gallery.getTitle());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		((TextView) findViewById(R.id.title)).setText("Photos");
	}

	public void setActions() {
		imgBtnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GalleryMainActivity.this, SettingActivity.class));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GalleryMainActivity.this, GalleryDetailActivity.class);
				// The row position is the list index, because titles were added in list order.
				intent.putExtra("position", position);
				intent.putExtra("title", galleryInfolist.get(position).getTitle());
				startActivity(intent);
			}
		});
	}

	public void refreshListHandler(View v) {
		new GalleryDataAsyncTask(this).execute();
	}

	public void goBackHandler(View v) {
		finish();
	}
}
