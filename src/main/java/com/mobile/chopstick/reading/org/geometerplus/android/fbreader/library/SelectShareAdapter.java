package com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the share pickers' list adapters; subclasses supply getView. The list is held by
 * reference, so checks made on its items show after notifyDataSetChanged.
 */
public abstract class SelectShareAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;
	protected List<SelectShareItem> selectShareList;

	public SelectShareAdapter(Context context, List<SelectShareItem> list) {
		mInflater = LayoutInflater.from(context);
		selectShareList = list;
	}

	@Override
	public int getCount() {
		return selectShareList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException. A null list fails on the
		// first getCount.
		return selectShareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes. hasStableIds stays false from
		// BaseAdapter.
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
