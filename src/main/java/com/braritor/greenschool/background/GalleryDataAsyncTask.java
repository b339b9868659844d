/*
 * Fetches the gallery feed off the main thread and builds one GalleryData per item. Each holds the
 * item's title, its link from "GalleryID" onward, and the src of every img in the item's
 * description HTML. Back on the main thread, the task replaces galleryInfolist's contents and,
 * when started from GalleryMainActivity, redraws that screen's list.
 */
package com.braritor.greenschool.background;

import android.app.Activity;
import android.os.AsyncTask;

import com.braritor.greenschool.GalleryMainActivity;
import com.braritor.greenschool.R;
import com.braritor.local.classes.GalleryData;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Reads the gallery feed, an item a gallery, into GalleryMainActivity.galleryInfolist.
 */
public class GalleryDataAsyncTask extends AsyncTask<Void, Void, List<GalleryData>> {

	private Activity activity;

	public GalleryDataAsyncTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected List<GalleryData> doInBackground(Void... params) {
		List<GalleryData> galleries = new ArrayList<GalleryData>();
		try {
			Document doc = Jsoup.connect(activity.getString(R.string.gallery_url))
					.parser(Parser.xmlParser()).get();
			for (Element item : doc.getElementsByTag("item")) {
				GalleryData data = new GalleryData();
				data.setTitle(item.getElementsByTag("title").text());
				String link = item.getElementsByTag("link").text();
				// With no "GalleryID" in the link, indexOf gives -1 and max turns it into 0, so
				// the whole link is kept; "a?GalleryID=7" gives "GalleryID=7".
				data.setGalleryId(link.substring(Math.max(0, link.indexOf("GalleryID"))));
				// The description's text is HTML, so it is parsed again to find the images.
				Document description = Jsoup.parse(item.getElementsByTag("description").text());
				for (Element img : description.select("img")) {
					data.getPhotos().add(img.attr("src"));
				}
				galleries.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return galleries;
	}

	@Override
	protected void onPostExecute(List<GalleryData> galleries) {
		GalleryMainActivity.galleryInfolist.clear();
		GalleryMainActivity.galleryInfolist.addAll(galleries);
		if (activity instanceof GalleryMainActivity) {
			((GalleryMainActivity) activity).setValues();
		}
	}
}
