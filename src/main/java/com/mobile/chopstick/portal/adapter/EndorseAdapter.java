/*
 * Abstract list adapter over a caller-supplied list of EndorseItem. Row count, item lookup and
 * position-as-id are fixed here, while subclasses build each row in getView from the public
 * context and endorseList.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class EndorseAdapter extends BaseAdapter {

	public Context context;
	public List<EndorseItem> endorseList = null;

	public EndorseAdapter(Context _context, List<EndorseItem> _endorseList) {
		endorseList = _endorseList;
		context = _context;
	}

	public int getCount() {
		return endorseList.size();
	}

	/**
	 * A position at or past the end of the list returns null instead of throwing.
	 */
	public Object getItem(int pos) {
		return (pos < endorseList.size()) ? endorseList.get(pos) : null;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

}
