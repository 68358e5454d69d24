/*
 * Base list adapter over a caller-supplied SimpleProfileItem list; subclasses supply getView.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SimpleProfileAdapter extends BaseAdapter {

	public List<SimpleProfileItem> simpleProfileList;

	public Context context;

	public SimpleProfileAdapter(Context _context, List<SimpleProfileItem> _simpleProfileList) {
		// The list is kept by reference, so later changes to it show on the next getCount.
		simpleProfileList = _simpleProfileList;
		context = _context;
	}

	@Override
	public int getCount() {
		return simpleProfileList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position at or past the end; a negative position still throws.
		return position < simpleProfileList.size() ? simpleProfileList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
