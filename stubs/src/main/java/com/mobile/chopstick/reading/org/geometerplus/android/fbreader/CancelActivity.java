package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the reader engine's back menu: the entries passed as "listSize", "title"+i and
 * "summary"+i; the chosen index goes back to the reader as INDEX_KEY.
 */
public class CancelActivity extends ListActivity {
	static final String INDEX_KEY = "index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		final int size = intent.getIntExtra("listSize", 0);
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < size; ++i) {
			final String summary = intent.getStringExtra("summary" + i);
			rows.add(intent.getStringExtra("title" + i)
					+ (summary != null && summary.length() > 0 ? "\n" + summary : ""));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra(INDEX_KEY, position));
		finish();
	}
}
