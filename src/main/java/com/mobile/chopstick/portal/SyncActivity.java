/*
 * Shows a two-row menu with a back button. Tapping a row starts the backup or the recovery screen,
 * and the back button finishes this activity.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.DataBackupMainActivity;
import com.mobile.chopstick.databackup.adapter.DataAdapter;
import com.mobile.chopstick.databackup.adapter.DataItem;
import com.mobile.chopstick.datarecover.DataRecoverMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data safety hub, opened from the "safe" row of the own profile: row 0 opens the data backup
 * menu, row 1 the data recovery menu.
 */
public class SyncActivity extends Activity implements View.OnClickListener {

	/**
	 * The intent carries no FLAG_ACTIVITY_NEW_TASK and no extras, so the context should be an
	 * Activity.
	 */
	public static void show(Context context) {
		Intent syncIntent = new Intent(context, SyncActivity.class);
		context.startActivity(syncIntent);
	}

	private Button btnBack;
	private TextView tvTitle;
	private ListView functionListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);

		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getString(R.string.set_head_title));

		// Row order matters. The click listener below maps position 0 to backup and every other
		// position to recovery, so a row added here opens recovery unless the listener changes
		// too.
		List<DataItem> functionList = new ArrayList<DataItem>();
		functionList.add(new DataItem(getString(R.string.function_databackup), "", R.drawable.data_backup_icon));
		functionList.add(new DataItem(getString(R.string.function_datarecovery), "", R.drawable.data_rescover_icon));
		functionListView = (ListView) findViewById(R.id.lv_data);
		functionListView.setAdapter(new DataAdapter(this, functionList));
		functionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					DataBackupMainActivity.show(SyncActivity.this);
				} else {
					DataRecoverMainActivity.show(SyncActivity.this);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so no other id reaches here.
		if (v.getId() == R.id.ibtnBack) {
			finish();
		}
	}
}
