/*
 * Shows newly registered users in rows of the new_user_item layout. Each row places the user's
 * name into the chop_index_new_user string resource, beside the portrait bitmap and register time.
 * Rows are recycled, with their three child views cached in a NewUserViewHolder set as the row's
 * tag.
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

public class NewUserAdapter extends BaseAdapter {

	private List<NewUserItem> newUsersList=null ;
	
	private Context context ;
	
	public NewUserAdapter(Context _context, List<NewUserItem> _newUsersList) {
		newUsersList = _newUsersList;
		context = _context;
	}

	public int getCount() {
		return newUsersList.size();
	}

	public Object getItem(int pos) {
		return (pos < newUsersList.size()) ? newUsersList.get(pos) : null;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		NewUserViewHolder holder;

		// A new row is inflated and its views are looked up once; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate( R.layout.new_user_item, null);
			holder = new NewUserViewHolder();
			holder._tvUserName = (TextView)convertView.findViewById(R.id.new_user);
			holder._tvTime = (TextView)convertView.findViewById(R.id.tvTime);
			holder._ivPortrait = (ImageView)convertView.findViewById(R.id.ivPortrait);
	        convertView.setTag(holder);		
		}
		else {
			holder = (NewUserViewHolder)convertView.getTag();
		}


		// The resource string is used as a format pattern, with the user name as its only
		// argument.
		holder._tvUserName.setText(
				String.format(
						context.getString(R.string.chop_index_new_user),
						newUsersList.get(position).getUserName()));
		holder._ivPortrait.setImageBitmap
		(newUsersList.get(position).getPortrait());
		// Every view is set on each call, so a recycled row never keeps another user's data.
		holder._tvTime.setText(newUsersList.get(position).getRegisterTime());
		
		return convertView;
	}


	protected class NewUserViewHolder {
		public TextView _tvUserName;
		public TextView _tvTime;
		public ImageView _ivPortrait;
	}
}
