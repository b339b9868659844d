/*
 * Builds a row view for GeneralAdapter, which forwards each getView call here unchanged.
 */
package com.braritor.listeners;

import android.view.View;
import android.view.ViewGroup;

public interface GeneralAdapterListener {
	View getView(int position, View convertView, ViewGroup parent);
}
