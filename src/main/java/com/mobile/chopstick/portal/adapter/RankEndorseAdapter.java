/*
 * Base list adapter over a caller-supplied RankEndorseItem list; subclasses supply getView.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class RankEndorseAdapter extends BaseAdapter {

	public List<RankEndorseItem> rankEndorseList;

	public Context context;

	public RankEndorseAdapter(Context _context, List<RankEndorseItem> _rankEndorseList) {
		// The list is kept by reference, so later changes to it show on the next getCount.
		rankEndorseList = _rankEndorseList;
		context = _context;
	}

	@Override
	public int getCount() {
		return rankEndorseList.size();
	}

	@Override
	public Object getItem(int position) {
		// List.get throws for a position outside the list.
		return rankEndorseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
