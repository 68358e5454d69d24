/*
 * Supplies DataItem rows to a list widget: each row is inflated from R.layout.data_item once, and
 * its three child views are cached in a DataViewHolder stored as the view's tag. A recycled row
 * only has its icon and two texts rebound. The list passed in is kept by reference, so later
 * changes to it show up the next time the list is drawn.
 */
package com.mobile.chopstick.databackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.chopstick.R;

import java.util.List;

/**
 * List adapter for the backup and restore entries: each row (R.layout.data_item) shows an icon, a
 * title and a summary. Row clicks are handled by the screens by position.
 */
public class DataAdapter extends BaseAdapter {

	/**
	 * getCount and getView read this list directly each time they are called.
	 */
	private List<DataItem> dataList = null;

	private Context context;

	public DataAdapter(Context _context, List<DataItem> _dataList) {
		context = _context;
		dataList = _dataList;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int pos) {
		// A position at or past the end returns null rather than throwing; with 3 items,
		// getItem(3) is null.
		return (pos < dataList.size()) ? dataList.get(pos) : null;
	}

	public long getItemId(int pos) {
		// The position doubles as the id, so an id stays tied to an item only while the list is
		// unchanged.
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DataViewHolder holder;
		// With no row to recycle, a new one is inflated against parent for its layout params but
		// not attached, because the ListView attaches it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.data_item, parent, false);
			holder = new DataViewHolder();
			holder._ivActionPic = (ImageView) convertView.findViewById(R.id.action_pic);
			holder._tvAction = (TextView) convertView.findViewById(R.id.action);
			holder._tvSummary = (TextView) convertView.findViewById(R.id.action_summary);
			convertView.setTag(holder);
		} else {
			// Every recycled row was built in the branch above, so its tag is always a
			// DataViewHolder.
			holder = (DataViewHolder) convertView.getTag();
		}
		DataItem item = dataList.get(position);
		holder._ivActionPic.setImageResource(item.getActionPic());
		holder._tvAction.setText(item.getAction());
		holder._tvSummary.setText(item.getSummary());
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	protected class DataViewHolder {
		public ImageView _ivActionPic;
		public TextView _tvAction;
		public TextView _tvSummary;
	}
}
