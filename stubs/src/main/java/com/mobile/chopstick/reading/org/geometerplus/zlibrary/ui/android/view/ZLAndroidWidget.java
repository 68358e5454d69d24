package com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.view.ZLViewWidget;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.ZLTextView;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

import java.io.InputStream;

/**
 * Stand-in for the reader engine's drawing widget. No renderer: it lists the text view's
 * paragraphs as plain text rows in the base font size, on the chosen wallpaper (an asset),
 * with the selected paragraph and search hits highlighted.
 */
public class ZLAndroidWidget extends ListView implements ZLViewWidget {
	/** The id of the endorsement whose marker the user tapped last. */
	public static String endorseId;

	private ZLTextView myView;
	private String myWallpaper;
	private final BaseAdapter myAdapter = new BaseAdapter() {
		public int getCount() {
			return myView != null ? myView.getParagraphsNumber() : 0;
		}

		public Object getItem(int position) {
			return myView.getParagraphText(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final TextView text = convertView instanceof TextView
					? (TextView) convertView : new TextView(parent.getContext());
			final int padding = (int) (8 * getResources().getDisplayMetrics().density);
			text.setPadding(2 * padding, padding, 2 * padding, padding);
			text.setTextColor(Color.BLACK);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
			text.setText(myView.getParagraphText(position));
			if (myView.isSelected(position)) {
				text.setBackgroundColor(0x663399FF);
			} else if (myView.isFound(position)) {
				text.setBackgroundColor(0x66FFD700);
			} else {
				text.setBackgroundColor(Color.TRANSPARENT);
			}
			return text;
		}
	};

	public ZLAndroidWidget(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setCacheColorHint(Color.TRANSPARENT);
		setAdapter(myAdapter);
		setOnScrollListener(new OnScrollListener() {
			// Only the user's scrolling moves the reading position; the list's own layout
			// passes (after a jump, a data change) leave it as the view set it.
			private boolean myUserScrolling;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				myUserScrolling = scrollState != SCROLL_STATE_IDLE;
				if (myView != null && view.getChildCount() > 0) {
					myView.onScrolledTo(view.getFirstVisiblePosition());
				}
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (myUserScrolling && myView != null && visible > 0) {
					myView.onScrolledTo(first);
				}
			}
		});
		applyWallpaper();
	}

	public void setView(ZLTextView view) {
		myView = view;
		view.setWidget(this);
		repaint();
	}

	public ZLTextView getView() {
		return myView;
	}

	public String getWallpaper() {
		return myWallpaper;
	}

	private void applyWallpaper() {
		final String wallpaper = myView != null ? myView.getWallpaper() : "";
		if (wallpaper.equals(myWallpaper)) {
			return;
		}
		myWallpaper = wallpaper;
		Bitmap bitmap = null;
		if (wallpaper.length() > 0) {
			try {
				final InputStream stream = getContext().getAssets().open(wallpaper);
				bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
			} catch (Exception e) {
				bitmap = null;
			}
		}
		if (bitmap != null) {
			final BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			setBackgroundDrawable(drawable);
		} else {
			setBackgroundColor(Color.WHITE);
		}
	}

	public void repaint() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				public void run() {
					repaint();
				}
			});
			return;
		}
		applyWallpaper();
		myAdapter.notifyDataSetChanged();
	}

	public void scrollToParagraph(final int paragraphIndex) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				public void run() {
					scrollToParagraph(paragraphIndex);
				}
			});
			return;
		}
		setSelection(paragraphIndex);
	}
}
