package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Bookmark;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.application.ZLApplication;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.resources.ZLResource;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the reader engine's bookmarks screen: the open book's bookmarks, oldest first;
 * a tap takes the reader there.
 */
public class BookmarksActivity extends ListActivity {
	private FBReaderApp myReader;
	private List<Bookmark> myBookmarks = new ArrayList<Bookmark>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ZLApplication application = ZLApplication.Instance();
		if (application instanceof FBReaderApp) {
			myReader = (FBReaderApp) application;
			myBookmarks = myReader.getBookmarks();
		}
		final List<String> rows = new ArrayList<String>();
		final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		for (Bookmark bookmark : myBookmarks) {
			rows.add(bookmark.getText() + "\n" + format.format(new Date(bookmark.getCreationTime())));
		}
		final TextView empty = new TextView(this);
		empty.setText(ZLResource.resource("bookmarks").getResource("empty").getValue());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		((android.view.ViewGroup) getListView().getParent()).addView(empty);
		getListView().setEmptyView(empty);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final Bookmark bookmark = myBookmarks.get(position);
		myReader.jumpTo(bookmark.getParagraphIndex(), bookmark.getElementIndex());
		finish();
	}
}
