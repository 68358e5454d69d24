package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base list adapter over the mixed ranking. Two row kinds: 0 for an endorsement (newsType "1"),
 * 1 for anything else (a resource). Subclasses supply only getView.
 */
public abstract class RankAdapter extends BaseAdapter {

	public List<RankItem> rankList;

	public Context context;

	public RankAdapter(Context _context, List<RankItem> _rankList) {
		rankList = _rankList;
		context = _context;
	}

	@Override
	public int getItemViewType(int position) {
		// Any newsType other than "1" uses view type 1, including "2", "" and null. Every returned
		// value must stay below getViewTypeCount.
		return RankItem.TYPE_ENDORSE.equals(rankList.get(position).getNewsType()) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// This must cover every value getItemViewType returns (0 and 1), or recycling rows fails.
		return 2;
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike CommentAdapter, an out-of-range position throws here.
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);
}
