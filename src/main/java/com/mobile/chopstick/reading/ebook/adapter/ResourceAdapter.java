/*
 * Abstract list adapter over a caller-supplied list of ResourceItem: count, item lookup and item
 * id all read that list directly, and subclasses supply each row view.
 */
package com.mobile.chopstick.reading.ebook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ResourceAdapter extends BaseAdapter{

    /** resource item list **/
    public List<ResourceItem> resourceList = null;
    public Context context = null;

    public ResourceAdapter(Context _context, List<ResourceItem> _resourceList) {
        resourceList = _resourceList;
        context = _context;
    }

    @Override
    public int getCount() {
        // The list must be set before the adapter is asked for its count, since the constructor
        // accepts null without a check.
        return resourceList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        return position < resourceList.size() ? resourceList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
