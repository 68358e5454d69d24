/*
 * Base adapter for mixed search results that sorts rows into three view types using each item's
 * type string, so recycled views match their layout. Subclasses build the rows in getView.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SearchChopstickAdapter extends BaseAdapter {

	public List<SearchChopstickItem> searchChopstickList;

	public Context context;

	@Override
	public int getItemViewType(int position) {
		// A null type throws NullPointerException at the equals calls below.
		String rType = searchChopstickList.get(position).getType();

		// For example, "0" gives 0 and "1" gives 1, while "2", "" or any other string gives 2.
		if (rType.equals("0"))
			return 0;
		if (rType.equals("1"))
			return 1;
		else
			return 2;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType can return 0, 1 or 2
		return 3;
	}

	public SearchChopstickAdapter(Context _context, List<SearchChopstickItem> _searchChopstickList) {
		searchChopstickList = _searchChopstickList;
		context = _context;
	}

	@Override
	public int getCount() {
		return searchChopstickList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position at or past the end; a negative position still throws from
		// List.get.
		return position < searchChopstickList.size() ? searchChopstickList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
