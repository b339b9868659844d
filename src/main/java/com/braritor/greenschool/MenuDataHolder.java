/*
 * Splits a menu entry such as title/action/image on slashes into fields; missing trailing parts
 * stay null.
 */
package com.braritor.greenschool;

public class MenuDataHolder {
	public String title;
	public String action;
	public String image;

	public MenuDataHolder(String value) {
		String[] splitValue = value.split("/");
		if (splitValue.length > 0) {
			title = splitValue[0];
		}

		if (splitValue.length > 1) {
			action = splitValue[1];
		}
		if (splitValue.length > 2) {
			image = splitValue[2];
		}
	}
}
