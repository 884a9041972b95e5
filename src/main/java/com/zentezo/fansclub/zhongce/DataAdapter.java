/*
 * Adapts a list of strings to rows, each a bare TextView. The list is kept by reference, so a
 * caller changes it and then calls notifyDataSetChanged to refresh.
 */
package com.zentezo.fansclub.zhongce;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The one-key test's result lines, one row each. */
public class DataAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> lines;

	public DataAdapter(Context context, ArrayList<String> lines) {
		this.context = context;
		this.lines = lines;
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they do not stay fixed when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view when it is a TextView and builds a new one otherwise.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setText(lines.get(position));
		return tv;
	}
}
