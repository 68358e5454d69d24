/*
 * Shows a list of SimpleProfileItem search results as rows with a portrait, a name and a
 * fan-number line. Each row comes from the search_user_item layout. A view holder kept in the
 * row's tag lets recycled rows skip the findViewById lookups.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.chopstick.R;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {

	public List<SimpleProfileItem> searchUserList;

	public Context context;

	public SearchUserAdapter(Context _context, List<SimpleProfileItem> _searchUserList) {
		searchUserList = _searchUserList;
		context = _context;
	}

	@Override
	public int getCount() {
		return searchUserList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position at or past the end; a negative position still throws.
		return position < searchUserList.size() ? searchUserList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchUserViewHolder holder;
		LayoutInflater mInflater = LayoutInflater.from(context);

		if (convertView == null) {
			// Inflating with a null parent means the layout's root layout_ attributes are not
			// applied.
			convertView = mInflater.inflate(R.layout.search_user_item, null);

			holder = new SearchUserViewHolder();

			// Point to new UI
			holder._ivItemPortrait = (ImageView) convertView.findViewById(R.id.head_pic);
			holder._tvItemName = (TextView) convertView.findViewById(R.id.name);
			holder._tvFanNum = (TextView) convertView.findViewById(R.id.fan);

			// The tag lets the else branch recover the holder when the list passes back a recycled
			// row.
			convertView.setTag(holder);
		} else
			holder = (SearchUserViewHolder) convertView.getTag();

		// All three views are set on every call, because a recycled row still shows the previous
		// item's data.
		holder._ivItemPortrait.setImageBitmap(searchUserList.get(position).getPortrait());
		holder._tvItemName.setText(searchUserList.get(position).getUserName());
		// The fan number is substituted into the search_user_fan_num string resource as its format
		// argument.
		holder._tvFanNum.setText(String.format(context.getString(R.string.search_user_fan_num), searchUserList.get(position).getFanNum()));

		return convertView;
	}

	/**
	 * Search user UI component holder
	 */
	protected class SearchUserViewHolder {
		public ImageView _ivItemPortrait;
		public TextView _tvItemName;
		public TextView _tvFanNum;
	}
}
