/*
 * Abstract base for news-feed list adapters over a public list of NewsItem. Subclasses supply
 * getView, and getItemViewType sorts rows by the item's newsType string so the list recycles rows
 * only between items of the same kind.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class NewsAdapter extends BaseAdapter {

	@Override
	public int getItemViewType(int position) {
		// The type is compared as text: "1" gives 0, "2" gives 1 and "3" gives 2.
		return (newsList.get(position).getNewsType().equals("1")) ? 0 : 
			( newsList.get(position).getNewsType().equals("2") ? 1 : 
				(newsList.get(position).getNewsType().equals("3") ? 2 : 3 ) );
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public List<NewsItem> newsList = null;
	public Context context;

	public NewsAdapter(Context _context, List<NewsItem> _newsList) {
		newsList = _newsList;
		context = _context;
	}

	public int getCount() {
		return newsList.size();
	}

	public Object getItem(int pos) {
		// No bounds check here, so an out-of-range position throws from List.get.
		return newsList.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent) ;

}
