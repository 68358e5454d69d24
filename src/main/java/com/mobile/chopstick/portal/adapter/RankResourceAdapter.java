/*
 * Base list adapter over a caller-supplied RankResourceItem list; subclasses supply getView.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class RankResourceAdapter extends BaseAdapter {

	public List<RankResourceItem> rankResourceList;

	public Context context;

	public RankResourceAdapter(Context _context, List<RankResourceItem> _rankResourceList) {
		// The list is kept by reference, so later changes to it show on the next getCount.
		rankResourceList = _rankResourceList;
		context = _context;
	}

	@Override
	public int getCount() {
		return rankResourceList.size();
	}

	@Override
	public Object getItem(int position) {
		// List.get throws for a position outside the list.
		return rankResourceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
