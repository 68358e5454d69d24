package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base for comment lists: holds the shared list and context, and leaves row building to
 * subclasses.
 */
public abstract class CommentAdapter extends BaseAdapter {

	public Context context;
	public List<CommentItem> commentList = null;

	/**
	 * The list is kept by reference, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	public CommentAdapter(Context _context, List<CommentItem> _commentList) {
		commentList = _commentList;
		context = _context;
	}

	public int getCount() {
		return commentList.size();
	}

	/**
	 * Returns null for a position at or past the end instead of throwing.
	 */
	public Object getItem(int pos) {
		return (pos < commentList.size()) ? commentList.get(pos) : null;
	}

	/**
	 * The position doubles as the id, so ids do not follow items when the list changes.
	 */
	public long getItemId(int pos) {
		return pos;
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);

}
