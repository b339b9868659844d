/*
 * Adapts a SafeJSONArray to a list view: the count and items come from the array, while the
 * GeneralAdapterListener given at construction builds each row's view.
 */
package com.braritor.greenschool.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.braritor.listeners.GeneralAdapterListener;
import com.braritor.models.SafeJSONArray;
import com.braritor.models.SafeJSONObject;

/**
 * Rows of a SafeJSONArray, each drawn by the listener.
 */
public class GeneralAdapter extends BaseAdapter {

	private SafeJSONArray array = new SafeJSONArray();
	private GeneralAdapterListener listener;

	public GeneralAdapter(Context context, GeneralAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Swaps the backing array; the list redraws only after it is notified of the change.
	 */
	public void setArray(SafeJSONArray array) {
		this.array = array;
	}

	public int getCount() {
		return array.length();
	}

	/**
	 * An index past the end or a non-object entry gives an empty object rather than an exception.
	 */
	public SafeJSONObject getItem(int position) {
		return array.getJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return listener.getView(position, convertView, parent);
	}
}
