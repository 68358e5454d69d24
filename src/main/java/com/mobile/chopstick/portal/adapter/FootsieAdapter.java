/*
 * Binds a list of Footsie messages to rows of the privatemail_item layout, showing icon, sender
 * name and time. getView reuses a recycled row when the list offers one. It looks up the child
 * views once and caches them in a PrivateMailViewHolder stored as the view's tag. The list is held
 * by reference, so later changes to it are read on the next call.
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

public class FootsieAdapter extends BaseAdapter {

	private List<Footsie> footsieList ;

	private Context context ;

	public FootsieAdapter(Context _context, List<Footsie> _footsieList) {
		footsieList = _footsieList;
		context = _context;
	}

	public int getCount() {
		return footsieList.size();
	}

	public Object getItem(int pos) {
		// An index at or beyond the list size returns null instead of throwing.
		return (pos < footsieList.size()) ? footsieList.get(pos) : null;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		PrivateMailViewHolder holder;

		// Only a fresh row pays for inflation and findViewById; the holder set as its tag lets
		// every later reuse skip both.
		if (convertView == null) {
			convertView = mInflater.inflate( R.layout.privatemail_item, null);

			holder = new PrivateMailViewHolder();
			holder._ivItemPortrait = (ImageView)convertView.findViewById(R.id.ivPortrait);
			holder._tvItemName = (TextView)convertView.findViewById(R.id.tvNickName);
			holder._tvItemTime = (TextView)convertView.findViewById(R.id.tvTime);

			convertView.setTag(holder);
		}
		else {
			holder = (PrivateMailViewHolder)convertView.getTag();
		}

		// All three views are rewritten on each call because a recycled row still shows the
		// previous item's data.
		holder._ivItemPortrait.setImageBitmap(footsieList.get(position).getUserIcon());
		holder._tvItemName.setText(footsieList.get(position).getFromUserName());
		holder._tvItemTime.setText(footsieList.get(position).getFootsieTime());

		return convertView;
	}

	/**
	 * Caches the three child views of one row so a recycled row needs no further lookups.
	 */
	protected class PrivateMailViewHolder {
		public ImageView _ivItemPortrait;
		public TextView _tvItemName;
		public TextView _tvItemTime;

	}
}
