/*
 * Lets the user fetch the saved backup versions for one data category and pick one to recover. The
 * "flag" extra set by show decides the category: setupView uses it for the title and the JSON
 * listing URL, and selectVersionSubmit passes it on to DataRecoverActivity with the chosen
 * version. The see-version button fetches the list on a worker thread, which posts a result code
 * to versionMessage; that handler fills the spinner, and the spinner's listener records the choice
 * in seleVersion. The select button moves on only once seleVersion is non-empty, so a fetch and a
 * selection must come first.
 */
package com.mobile.chopstick.datarecover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.chopstick.R;
import com.mobile.chopstick.databackup.util.TahoeUtil;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.database.UserTable;
import com.mobile.chopstick.portal.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class DataVersionActivity extends Activity implements View.OnClickListener {

	/**
	 * These strings travel as the "flag" extra and are compared with equals, so the received value
	 * must match one of them exactly for the screen to set itself up.
	 */
	public static String CONTACT_ACTIVITY = "contact";
	public static String MESSAGE_ACTIVITY = "message";
	public static String CALLOG_ACTIVITY = "callog";

	private Button seeVersionBtn;
	private Button selectversionBtn;
	private Button btnBack;
	private TextView titleTv;

	/**
	 * An empty string means no version is chosen; selectVersionSubmit checks for it before leaving
	 * the screen.
	 */
	private String seleVersion = "";
	private String getVersionUrl;

	private Spinner spinner;
	private List<String> versionList;
	private ArrayAdapter<String> versionAdapter;
	private String activity_flag;
	private ProgressDialog versionProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_version);

		// show always puts the "flag" extra that this line reads.
		activity_flag = this.getIntent().getExtras().getString("flag");
		setupView();

	}

	private void setupView() {

		titleTv = (TextView) findViewById(R.id.tvTitle);
		titleTv.setTextColor(Color.WHITE);
		titleTv.setVisibility(View.VISIBLE);

		btnBack = (Button) findViewById(R.id.ibtnBack);
		btnBack.setText(R.string.head_back);
		btnBack.setTextColor(Color.WHITE);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		seeVersionBtn = (Button) findViewById(R.id.seever);
		selectversionBtn = (Button) findViewById(R.id.selectver);

		spinner = (Spinner) findViewById(R.id.sp);

		// The listing URL is prefix + root cap for the stored mail + "/<category>/?t=json"; for
		// example, prefix P and cap C with the contact flag give P + C + "/contact/?t=json".
		String mail = SharedPreference.getMail(getApplicationContext());
		String preUrl_getfileList = SharedPreference.getPreUrl(getApplicationContext());
		String mapcap = new UserTable().getrootCap(getApplicationContext(),
				mail);

		// If the flag matches none of the three constants, the title is not set and getVersionUrl
		// stays null.
		if (activity_flag.equals(CONTACT_ACTIVITY)) {

			setTitle(getString(R.string.version));

			titleTv.setText(getString(R.string.version));

			getVersionUrl = preUrl_getfileList + mapcap + "/contact/?t=json";

		} else if (activity_flag.equals(MESSAGE_ACTIVITY)) {

			setTitle(getString(R.string.message_version));

			titleTv.setText(getString(R.string.message_version));

			getVersionUrl = preUrl_getfileList + mapcap + "/message/?t=json";

		}

		else if (activity_flag.equals(CALLOG_ACTIVITY)) {

			setTitle(getString(R.string.callog_version_title));

			titleTv.setText(getString(R.string.callog_version_title));

			getVersionUrl = preUrl_getfileList + mapcap + "/callog/?t=json";

		}

		seeVersionBtn.setOnClickListener(this);
		selectversionBtn.setOnClickListener(this);
		spinner.setOnItemSelectedListener(listen);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seever:

			// fetches the version list from the server
			seeVersionSubmit();
			break;

		case R.id.selectver:

			// opens the recovery screen for the chosen version
			selectVersionSubmit();
			break;

		case R.id.ibtnBack:

			finish();
			break;

		}
	}

	/**
	 * The dialog can be cancelled, but that only hides it: the worker thread keeps running and
	 * still posts its result to versionMessage.
	 */
	private void seeVersionSubmit() {
		versionProgressDialog = ProgressDialog.show(DataVersionActivity.this,
				null, getResources().getString(
						R.string.contactversion_toast_applydata), true);
		versionProgressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				Message m = new Message();
				// Reset before the fetch so that a failed fetch does not leave the previous result
				// in this field.
				versionList = new ArrayList<String>();
				try {
                    
					// Any exception from the fetch becomes a FAILED message instead of ending the
					// thread, and the dialog is dismissed in either case after the message is
					// sent.
					versionList = TahoeUtil.getFileList(getVersionUrl);
					m.what = TahoeUtil.SUCCESS;
					versionMessage.sendMessage(m);

				} catch (Exception e) {

					m.what = TahoeUtil.FAILED;
					versionMessage.sendMessage(m);

				}
				versionProgressDialog.dismiss();
			}
		}.start();
	}

	private void selectVersionSubmit() {
		// seleVersion only becomes non-empty through the spinner listener, which needs the adapter
		// built by a successful fetch.
		if (seleVersion.equals("")) {

			Toast.makeText(
					DataVersionActivity.this,
					getResources().getString(
							R.string.contactversion_toast_versionempty), Toast.LENGTH_SHORT).show();

		} else {
			Intent intent = new Intent();
			if (activity_flag.equals(CONTACT_ACTIVITY)) {

				intent.setClass(DataVersionActivity.this,
						DataRecoverActivity.class);
				intent.putExtra("flag", CONTACT_ACTIVITY);

			} else if (activity_flag.equals(MESSAGE_ACTIVITY)) {

				intent.setClass(DataVersionActivity.this,
						DataRecoverActivity.class);
				intent.putExtra("flag", MESSAGE_ACTIVITY);

			} else if (activity_flag.equals(CALLOG_ACTIVITY)) {

				intent.setClass(DataVersionActivity.this,
						DataRecoverActivity.class);
				intent.putExtra("flag", CALLOG_ACTIVITY);

			}

			// The flag and chosen version are what DataRecoverActivity receives; finish removes
			// this screen so Back from the recovery screen skips it.
			intent.putExtra("seleVer", seleVersion);
			startActivity(intent);
			finish();
		}
	}

	// what == 2: version list fetched, what == 1: fetch failed
	private Handler versionMessage = new Handler() {
		// Created as a field, so it is bound to the thread that builds the activity and
		// handleMessage runs there, where it can update the spinner; an empty successful list
		// shows a toast and leaves the spinner's earlier adapter in place.
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == TahoeUtil.SUCCESS) {

				if (versionList.size() == 0) {

					UIUtil.showToast(DataVersionActivity.this,
							R.string.version_size_zero);

				} else {

					// The adapter wraps versionList itself, and the selection listener reads items
					// back through versionAdapter.
					versionAdapter = new ArrayAdapter<String>(
							DataVersionActivity.this,
							android.R.layout.simple_spinner_item, versionList);
					versionAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(versionAdapter);

					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.contactversion_toast_applysuccess), Toast.LENGTH_SHORT)
							.show();
				}
			}

			if (msg.what == TahoeUtil.FAILED) {

				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.contactversion_toast_applyfailed), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Keeps seleVersion and the select button's label in step with the spinner: a chosen row
	 * stores its text and no selection clears it. A spinner usually reports its first row as
	 * selected once an adapter is set, so the first version becomes the choice without a tap.
	 */
	private AdapterView.OnItemSelectedListener listen = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			seleVersion = versionAdapter.getItem(arg2);
			selectversionBtn.setText(getString(R.string.selectspever));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			seleVersion = "";
			selectversionBtn.setText(getString(R.string.selectver));
		}
	};

	/**
	 * Used by the category list; flag is expected to be one of the three constants above.
	 */
	public static void show(Context context, String flag) {

		Intent versionIntent = new Intent(context, DataVersionActivity.class);
		versionIntent.putExtra("flag", flag);
		context.startActivity(versionIntent);

	}
}
