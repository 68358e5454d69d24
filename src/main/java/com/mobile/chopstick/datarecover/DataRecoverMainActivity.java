/*
 * Shows a three-row list (contacts, messages, call log) and sends a tap to the matching
 * version-selection screen, or to the login screen when SharedPreference reports no login.
 * onCreate must call setupView before initData, because initData attaches the adapter and click
 * listener to the ListView that setupView looks up. Other screens open this one through the static
 * show helper.
 */
package com.mobile.chopstick.datarecover;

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
import com.mobile.chopstick.databackup.adapter.DataAdapter;
import com.mobile.chopstick.databackup.adapter.DataItem;
import com.mobile.chopstick.portal.LoginActivity;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class DataRecoverMainActivity extends Activity implements View.OnClickListener {

	private Button btnBack;

	private TextView tvTitle;

	private ListView dataListView;

	private DataAdapter dataAdapter;

	private List<DataItem> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupView();

		initData();
	}

	/**
	 * The three arrays are parallel: index i of the icons, labels and summaries together forms row
	 * i, so the loop relies on all three having the same length and order.
	 */
	private void initData() {

		int[] action_pic = { R.drawable.contact, R.drawable.message,
				R.drawable.callog };

		String[] action = new String[] { getString(R.string.recover_label_contact),
				getString(R.string.recover_label_message),
				getString(R.string.recover_label_callog) };
		// Sized from the label array so the summaries stay index-aligned; adding a fourth label
		// without a fourth summary would give that row a null summary.
		String[] summary = new String[action.length];

		summary[0] = getString(R.string.recover_label_contact_summary);
		summary[1] = getString(R.string.recover_label_message_summary);
		summary[2] = getString(R.string.recover_label_callog_summary);

		dataList = new ArrayList<DataItem>();

		for (int i = 0; i < action.length; i++) {
			DataItem dataItem = new DataItem(action[i], summary[i], action_pic[i]);
			dataList.add(dataItem);
		}

		dataAdapter = new DataAdapter(this, dataList);

		dataListView.setAdapter(dataAdapter);

		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				if (SharedPreference.isHasLogin(getApplicationContext())) {

					// The clicked position maps directly to the order the arrays were built in: 0
					// is contacts, 1 is messages, 2 is call log, and any other position does
					// nothing.
					switch (arg2) {

					case 0:

						DataVersionActivity.show(DataRecoverMainActivity.this,
								DataVersionActivity.CONTACT_ACTIVITY);
						break;
					case 1:

						DataVersionActivity.show(DataRecoverMainActivity.this,
								DataVersionActivity.MESSAGE_ACTIVITY);
						break;
					case 2:

						DataVersionActivity.show(DataRecoverMainActivity.this,
								DataVersionActivity.CALLOG_ACTIVITY);
						break;

					default:
						break;
					}

				} else {
					
					// When no login is recorded, the login screen opens and a toast says why; the
					// tapped category is not passed along, so the user taps again after logging
					// in.
					LoginActivity.show(DataRecoverMainActivity.this);

					UIUtil.showToast(DataRecoverMainActivity.this,
							R.string.recover_toast_no_login);
					
				}

			}
		});
	}

	private void setupView() {

		setContentView(R.layout.common_list);

		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getString(R.string.recover_head_title));

		dataListView = (ListView) findViewById(R.id.lv_data);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ibtnBack:

			finish();
			break;
		}

	}

	/**
	 * Builds an explicit intent with no extras, since this screen needs no input.
	 */
	public static void show(Context context) {

		Intent dataRecoverIntent = new Intent(context,
				DataRecoverMainActivity.class);
		context.startActivity(dataRecoverIntent);
	}

}
