/*
 * Lists private-mail conversations in rows of the privatemail_item layout, each showing portrait,
 * a title line, time and body from a PrivateMailItem. The title depends on who sent the mail,
 * which is found by comparing the sender with the signed-in user's mail from SharedPreference.
 * Rows the user sent show the screen_owner_number text with the dialog count, and others show the
 * privatemail_nickname text with sender name and dialog count. Views are cached in a
 * PrivateMailViewHolder held as the row's tag.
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

public class PrivateMailAdapter extends BaseAdapter {

	private List<PrivateMailItem> privateMailList=null ;

	private Context context ;

	public PrivateMailAdapter(Context _context, List<PrivateMailItem> _privateMailList) {
		privateMailList = _privateMailList;
		context = _context;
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
			convertView = mInflater.inflate( R.layout.privatemail_item, null);

			holder = new PrivateMailViewHolder();
			holder._ivItemPortrait = (ImageView)convertView.findViewById(R.id.ivPortrait);
			holder._tvItemName = (TextView)convertView.findViewById(R.id.tvNickName);
			holder._tvItemTime = (TextView)convertView.findViewById(R.id.tvTime);

			// This adapter also looks up the body view of the shared layout, which FootsieAdapter
			// does not use.
			holder._tvItemBody = (TextView)convertView.findViewById(R.id.tvMailBody);

			convertView.setTag(holder);
		}
		else {
			holder = (PrivateMailViewHolder)convertView.getTag();
		}

		holder._ivItemPortrait.setImageBitmap(privateMailList.get(position).getPortrait());

		// The stored mail is read each time a row is bound, not once per adapter, so a change to
		// it shows on the next redraw.
		String my_mailId = SharedPreference.getMail(context);

		if ( my_mailId.equals(privateMailList.get(position).getFromMail())) {

			// Both branches set the name view, so a recycled row never keeps the previous row's
			// title.
			holder._tvItemName.setText(
					String.format(
							context.getString(R.string.screen_owner_number),
							privateMailList.get(position).getDialogNum())) ;
		}else
			holder._tvItemName.setText(
					String.format(
							context.getString(R.string.privatemail_nickname),
							privateMailList.get(position).getFromUserName(),
							privateMailList.get(position).getDialogNum())) ;

		holder._tvItemTime.setText(privateMailList.get(position).getMailTime());
		holder._tvItemBody.setText(privateMailList.get(position).getMailBody());

		return convertView;
	}


	protected class PrivateMailViewHolder {
		public ImageView _ivItemPortrait;
		public TextView _tvItemName;
		public TextView _tvItemTime;
		public TextView _tvItemBody;
	}
}
