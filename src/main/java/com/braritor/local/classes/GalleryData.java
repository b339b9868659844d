package com.braritor.local.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo gallery. The id is the "GalleryID=n" part of the gallery's link.
 */
public class GalleryData {

	private String galleryId = "";
	private String title = "";
	private List<String> photos = new ArrayList<String>();

	public String getGalleryId() {
		return galleryId;
	}

	public void setGalleryId(String galleryId) {
		this.galleryId = galleryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getPhotos() {
		return photos;
	}
}
