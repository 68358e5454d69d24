package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.bookmodel.TOCTree;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.application.ZLApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the reader engine's table of contents screen: the open book's entries, indented
 * by level; a tap takes the reader to the entry.
 */
public class TOCActivity extends ListActivity {
	private FBReaderApp myReader;
	private final List<TOCTree> myEntries = new ArrayList<TOCTree>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ZLApplication application = ZLApplication.Instance();
		if (application instanceof FBReaderApp && ((FBReaderApp) application).Model != null) {
			myReader = (FBReaderApp) application;
			collect(myReader.Model.TOCTree);
		}
		final List<String> rows = new ArrayList<String>();
		for (TOCTree entry : myEntries) {
			final StringBuilder row = new StringBuilder();
			for (int i = 1; i < entry.getLevel(); ++i) {
				row.append("    ");
			}
			rows.add(row.append(entry.getText()).toString());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	/**
	 * Every entry is added to one flat list, indented by level, with all levels always shown; the
	 * reader engine's own table of contents is a tree whose branches the user opens and closes.
	 */
	private void collect(TOCTree tree) {
		for (TOCTree child : tree.subTrees()) {
			myEntries.add(child);
			collect(child);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final TOCTree entry = myEntries.get(position);
		if (entry.getReference() >= 0) {
			myReader.jumpTo(entry.getReference(), 0);
			finish();
		}
	}
}
