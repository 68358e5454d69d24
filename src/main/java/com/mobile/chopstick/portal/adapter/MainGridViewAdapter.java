/*
 * Feeds a grid of function tiles. Each tile is drawn from a MainGridViewItem as an image resource
 * and a label, plus a tappable counter badge when its news count is above zero. Tapping the badge
 * on tile 0 or 1 opens EndorsesActivity for the signed-in user's mail from SharedPreference, with
 * the flag "ebookFlag" or "mobilenewsFlag". Badges on other positions do nothing when tapped.
 * Views are recycled through a MainGridViewHolder kept as the tile's tag.
 */
package com.mobile.chopstick.portal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.EndorsesActivity;
import com.mobile.chopstick.portal.database.SharedPreference;

import java.util.List;

public class MainGridViewAdapter extends BaseAdapter {

	private List<MainGridViewItem> functionList=null ;
	
	private Context context ;
	public MainGridViewAdapter(Context _context, List<MainGridViewItem> _functionList) {
		functionList = _functionList;
		context = _context;
	}

	public int getCount() {
		return functionList.size();
	}

	public Object getItem(int pos) {
		return (pos < functionList.size()) ? functionList.get(pos) : null;
	}

	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * position is final so the badge click listener created below can read it.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		MainGridViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate( R.layout.main_gridview_item, null);						
			holder = new MainGridViewHolder();
			holder._ivItemFunction = (ImageView)convertView.findViewById(R.id.counted_image_bg);
			holder._countLinear = (LinearLayout)convertView.findViewById(R.id.counted_image_counter_bg);
			holder._tvFunctionNews = (TextView)convertView.findViewById(R.id.counted_image_counter);
			holder._tvItemText = (TextView)convertView.findViewById(R.id.ItemText);
			convertView.setTag(holder);		
		}
		else {
			holder = (MainGridViewHolder)convertView.getTag();
		}


		//取得未讀訊息數量
		if (functionList.get(position).getFunctionNews()>0) {
			holder._countLinear.setVisibility(View.VISIBLE);
			// Concatenating with an empty string turns the count into text, so 5 becomes "5";
			// passing the int alone would select the setText overload that reads it as a resource
			// id.
			holder._tvFunctionNews.setText(""+functionList.get(position).getFunctionNews());
			holder._countLinear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// The mail is read when the badge is tapped, not when the tile is bound, so it
					// reflects the value stored at tap time.
					String mailId = SharedPreference.getMail(context);

					// The target rests on grid position alone, so reordering functionList changes
					// which screen a badge opens.
					if (position==0) {
						//e-Book
						EndorsesActivity.show(context, mailId, mailId, "ebookFlag");
					}
					else if (position==1) {
						EndorsesActivity.show(context, mailId, mailId, "mobilenewsFlag");	
					}

				}
			});
		} else {
			// A tile without unread items (or a recycled one whose count dropped to zero) shows
			// no badge.
			holder._countLinear.setVisibility(View.GONE);
			// Clearing the listener stops a recycled tile from keeping the click handler of the
			// tile it showed before.
			holder._countLinear.setOnClickListener(null);
		}


		// function is used directly as a drawable resource id.
		holder._ivItemFunction.setImageResource(functionList.get(position).getFunction());	
		holder._tvItemText.setText(functionList.get(position).getItemName());


		return convertView;
	}


	protected class MainGridViewHolder {
		public LinearLayout _countLinear;
		public ImageView _ivItemFunction;
		public TextView _tvFunctionNews;
		public TextView _tvItemText;		
	}
}
