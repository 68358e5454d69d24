/*
 * Each repaint here hops to the main thread, rereads the endorsement markers from the database and
 * rebinds every row, whereas the engine's widget repaint only posts an invalidate for its own
 * drawing.
 */
package com.mobile.chopstick.reading.org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.EndorsesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.application.ZLApplication;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.view.ZLViewWidget;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.ZLTextView;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the reader engine's drawing widget. No renderer: it lists the text view's
 * paragraphs as plain text rows in the base font size, on the chosen wallpaper (an asset),
 * with the selected paragraph and search hits highlighted, and a marker after each paragraph
 * for each of the user's endorsements on it.
 */
public class ZLAndroidWidget extends ListView implements ZLViewWidget {
	/** The id of the endorsement whose marker the user tapped last. */
	public static String endorseId;

	private ZLTextView myView;
	private String myMarkedBook;
	private final Map<Integer, List<String>> myMarkers = new HashMap<Integer, List<String>>();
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
			text.setText(withMarkers(position, myView.getParagraphText(position)));
			text.setOnTouchListener(myMarkerTouch);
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
		loadMarkers();
		myAdapter.notifyDataSetChanged();
	}

	/** The shelf uuid of the open book, whose endorsements are shown as markers; null for none. */
	public void setMarkedBook(String uuid) {
		myMarkedBook = uuid;
		repaint();
	}

	private void loadMarkers() {
		myMarkers.clear();
		if (myMarkedBook == null || myView == null || myView.getParagraphsNumber() == 0) {
			return;
		}
		final List<HashMap<String, String>> endorses = new EndorsesTable().getScopeEndorse(getContext(),
				SharedPreference.getMail(getContext()), myMarkedBook, 0, 0, myView.getParagraphsNumber() - 1, Integer.MAX_VALUE);
		for (HashMap<String, String> endorse : endorses) {
			final int paragraph = Integer.parseInt(endorse.get(EndorsesTable.FIELD_PARAGRAPH));
			if (!myMarkers.containsKey(paragraph)) {
				myMarkers.put(paragraph, new ArrayList<String>());
			}
			myMarkers.get(paragraph).add(endorse.get(EndorsesTable.FIELD_ENDORSEID));
		}
	}

	/** The paragraph followed by one marker per endorsement on it; a tap on one runs "chooseMark". */
	private CharSequence withMarkers(int paragraph, String text) {
		final List<String> ids = myMarkers.get(paragraph);
		if (ids == null) {
			return text;
		}
		final SpannableStringBuilder marked = new SpannableStringBuilder(text);
		for (final String id : ids) {
			final int start = marked.length();
			marked.append(" \u270E");
			marked.setSpan(new ImageSpan(getContext(), R.drawable.endorse), start + 1, marked.length(), 0);
			marked.setSpan(new ClickableSpan() {
				public void onClick(View widget) {
					endorseId = id;
					ZLApplication.Instance().runAction("chooseMark");
				}
			}, start + 1, marked.length(), 0);
		}
		return marked;
	}

	/** Taps on a marker go to its span; the rest of the row is left to the list (selection). */
	private final OnTouchListener myMarkerTouch = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			final TextView text = (TextView) v;
			if (!(text.getText() instanceof Spanned) || text.getLayout() == null) {
				return false;
			}
			final int action = event.getAction();
			if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
				return false;
			}
			final int x = (int) event.getX() - text.getTotalPaddingLeft() + text.getScrollX();
			final int y = (int) event.getY() - text.getTotalPaddingTop() + text.getScrollY();
			final Layout layout = text.getLayout();
			final int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			final ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(offset, offset, ClickableSpan.class);
			if (spans.length == 0) {
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				spans[0].onClick(text);
			}
			return true;
		}
	};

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
