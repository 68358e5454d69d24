/*
 * Shows one conversation's messages as chat rows. It uses the privatemail_detail_item_my layout
 * for mails whose sender equals the signed-in user's mail from SharedPreference, and
 * privatemail_detail_item_others for the rest. getItemViewType makes that split and
 * getViewTypeCount reports two kinds. The list therefore hands getView only a recycled row of the
 * same kind, so the layout chosen at inflation stays correct.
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
import com.mobile.chopstick.portal.database.SharedPreference;

import java.util.List;

public class PrivateMailDetailAdapter extends BaseAdapter {

	private List<PrivateMailItem> privateMailList=null ;

	private Context context ;

	public PrivateMailDetailAdapter(Context _context, List<PrivateMailItem> _privateMailList) {
		privateMailList = _privateMailList;
		context = _context;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the user's own mail and 1 is anyone else's; getView relies on the same
		// numbers.
		String my_mailId = SharedPreference.getMail(context);

		return (my_mailId.equals(privateMailList.get(position).getFromMail())) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public int getCount() {
		return privateMailList.size();
	}

	public Object getItem(int pos) {
		return (pos < privateMailList.size()) ? privateMailList.get(pos) : null;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		PrivateMailViewHolder holder;

		if (convertView == null) {
			// The layout is chosen only when inflating, because a recycled row already has the
			// layout that matches its type.
			int type = getItemViewType(position);
			if (type == 0) {
				convertView = mInflater.inflate( R.layout.privatemail_detail_item_my, null);
			}
			else
				convertView = mInflater.inflate( R.layout.privatemail_detail_item_others, null);

			holder = new PrivateMailViewHolder();
			// Both layouts need ivPortrait, tvTime and tvMailBody, since the same holder fields
			// are filled from either.
			holder._ivItemPortrait = (ImageView)convertView.findViewById(R.id.ivPortrait);
			holder._tvItemTime = (TextView)convertView.findViewById(R.id.tvTime);
			holder._tvItemBody = (TextView)convertView.findViewById(R.id.tvMailBody);
			convertView.setTag(holder);
		}
		else {
			holder = (PrivateMailViewHolder)convertView.getTag();
		}


		// Every view is rewritten on each call so a recycled row shows only this message.
		holder._ivItemPortrait.setImageBitmap(privateMailList.get(position).getPortrait());
		holder._tvItemTime.setText(privateMailList.get(position).getMailTime());
		holder._tvItemBody.setText(privateMailList.get(position).getMailBody());

		return convertView;
	}


	protected class PrivateMailViewHolder {
		public ImageView _ivItemPortrait;
		public TextView _tvItemTime;
		public TextView _tvItemBody;
	}
}
