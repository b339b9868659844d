package com.braritor.rssfeedreaders;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One feed item or calendar event. Dates are read with the pattern set last, so each screen sets
 * the pattern of its dates before it reads them.
 */
public class Message {

	private static String datePattern = "EEE, dd MMM yyyy HH:mm:ss Z";

	private String title = "";
	private String description = "";
	private URL link;
	private Date date;
	private Date startDate;
	private Date endDate;

	public static void setDateFormat(String pattern) {
		datePattern = pattern;
	}

	public static void setNewsDateFormat(String pattern) {
		datePattern = pattern;
	}

	public static void setCalendarDateFormat(String pattern) {
		datePattern = pattern;
	}

	private static Date parseDate(String text) {
		try {
			return new SimpleDateFormat(datePattern, Locale.ENGLISH).parse(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title.trim();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description.trim();
	}

	public URL getLink() {
		return link;
	}

	/** A missing or bad link leaves the link null. */
	public void setLink(String link) {
		try {
			this.link = new URL(link.trim());
		} catch (Exception e) {
			this.link = null;
		}
	}

	public void setDate(String date) {
		this.date = parseDate(date);
	}

	public void setStartDate(String date) {
		this.startDate = parseDate(date);
	}

	public void setEndDate(String date) {
		this.endDate = parseDate(date);
	}

	/** The start: the start date when one was set, else the date. */
	public Date getDateObject() {
		return startDate != null ? startDate : date;
	}

	public Date getEndDateObject() {
		return endDate;
	}

	public String getDate() {
		return date == null ? "" : new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date);
	}

	public String getTime() {
		return date == null ? "" : new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
	}

	/** 1 to 12, or 0 without a date. */
	public int getMonth() {
		return date == null ? 0 : field(Calendar.MONTH) + 1;
	}

	/** The year's last two digits. */
	public int getYear() {
		return date == null ? 0 : field(Calendar.YEAR) % 100;
	}

	private int field(int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(field);
	}
}
