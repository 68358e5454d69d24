/*
 * Receives a file sent from another app, lets a logged-in user pick recipients from their fans,
 * and uploads the file with its shelf details on a background thread. onCreate reads the file path
 * with getUri, then starts a worker thread that fetches the fan list into the list field and posts
 * SUCCESS, FAILED or NONE to the handler. On the UI thread, the handler turns that list into
 * SelectShareItem rows, which InfoAadapter shows as checkboxes that update the count on the
 * confirm button. confirmMethod joins the checked ids, finds the file's shelf row and starts the
 * upload. Without a login the activity finishes at once.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.LoginActivity;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.FileHelper;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.SelectShareAdapter;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.SelectShareItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareFileActivity extends Activity implements View.OnClickListener{
	/**
	 * Fan records, read by their "name" and "info" keys. The worker thread replaces this list, and
	 * the handler reads it only after the worker posts its message.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	private List<SelectShareItem> selectList;
	private ListView lvSelectContact;
	private LinearLayout llBottom;
	private Button btnConfirm;
	private Button btnCancel;
	/**
	 * Result codes that the fan-list thread posts to the handler.
	 */
	private static int SUCCESS = 1;
	private static int FAILED = 2;
	private static int NONE = 3;
	/**
	 * Ids of the checked fans joined by "^"; confirmMethod builds it and the upload thread reads
	 * it.
	 */
	private String shareMails = "";
	public SelectShareAdapter selectShareAdapter;
	private ProgressBar progressBar;
	private Thread infoThread;
	/**
	 * Set by getUri only for an ACTION_SEND intent that carries EXTRA_STREAM.
	 */
	private String pathString;
	
	/**
	 * Built on the thread that creates the activity, so the worker's message is handled where
	 * views may be touched.
	 */
	private Handler selectShareMessage = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == SUCCESS) {
				// SUCCESS: each fan map becomes one SelectShareItem of name and info, appended to
				// selectList in order.
				for(int i = 0; i < list.size(); i++) {
					String name = list.get(i).get("name");
					String info = list.get(i).get("info");
					SelectShareItem item = new SelectShareItem(name, info);
					selectList.add(item);
				}
				selectShareAdapter = new InfoAadapter(getApplicationContext(), selectList);
				lvSelectContact.setAdapter(selectShareAdapter);
				llBottom.setVisibility(View.VISIBLE);
			} else if(msg.what == FAILED) {
				finish();
				Toast.makeText(ShareFileActivity.this, getString(R.string.write_endorse_read_fan_failed), Toast.LENGTH_LONG).show();
			} else if(msg.what == NONE) {
				finish();
				Toast.makeText(ShareFileActivity.this, getString(R.string.write_endorse_read_fan_empty), Toast.LENGTH_LONG).show();
			}
			// Every result code hides the progress bar; FAILED and NONE also close the activity
			// with a toast.
			progressBar.setVisibility(View.GONE);
			infoThread.interrupt();
		};
	};

	/**
	 * Binds each SelectShareItem to a row holding its screen name and a checkbox that tracks the
	 * item's check state.
	 */
	class InfoAadapter extends SelectShareAdapter {

		public InfoAadapter(Context context, List<SelectShareItem> selectShareList) {
			super(context, selectShareList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; a recycled view brings
			// its holder back from its tag.
			if (convertView == null) {
				holder = new ShareViewHolder();
				convertView = mInflater.inflate(R.layout.select_share_item, null);
				holder.showScreen = (TextView) convertView.findViewById(R.id.tvScreenName);
				holder.check_box = (CheckBox) convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			} else {
				holder = (ShareViewHolder) convertView.getTag();
			}
			// The checkbox id is set to the row position, so the listener can find its item
			// through buttonView.getId().
			holder.check_box.setId(position);
			holder.check_box.setChecked(selectShareList.get(position).isCheck());
			holder.check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int id = buttonView.getId();
					selectShareList.get(id).setCheck(isChecked);
					selectShareAdapter.notifyDataSetChanged();
					// Counts the checked items over the whole list, not just visible rows; with 3
					// of 10 checked, the confirm button shows 3 through the format string.
					int hasSelected = 0;
					for(int i = 0; i < selectShareList.size();i++ ) {
						if(selectShareList.get(i).isCheck()) {
							hasSelected++;
						}
					}
					btnConfirm.setText(String.format(getString(R.string.write_endorse_select_share_num), hasSelected));
				}
			});
			holder.showScreen.setText(selectShareList.get(position).getShowScreen());
			return convertView;
		}

		class ShareViewHolder {
	        public CheckBox check_box;
	        public TextView showScreen;
	    }
	}

    /**
     * Called when the activity is first created.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a logged-in user gets the sharing UI; otherwise the activity finishes with a toast.
		if(SharedPreference.isHasLogin(getApplicationContext())) {
			setContentView(R.layout.share_file);
			// getUri looks up the filedir TextView, so it must run after setContentView.
			getUri();
			progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
			llBottom = (LinearLayout) findViewById(R.id.llBottom);
			lvSelectContact = (ListView) findViewById(R.id.lv_data);
			btnConfirm = (Button) findViewById(R.id.confirm);
			btnCancel = (Button) findViewById(R.id.cancel);
			btnConfirm.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			btnConfirm.setText(String.format(getString(R.string.write_endorse_select_share_num), 0));
			selectList = new ArrayList<SelectShareItem>();
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			// Fetches all fans of the stored mail with the user token: null posts FAILED, an empty
			// list posts NONE, anything else posts SUCCESS.
			infoThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					list = WebServiceUtil.getMyAllFans(getApplicationContext(), SharedPreference.getMail(getApplicationContext()), SharedPreference.getUserToken(getApplicationContext()));
					if(list == null) {
						msg.what = FAILED;
						selectShareMessage.sendMessage(msg);
					} else if(list.size() == 0) {
						msg.what = NONE;
						selectShareMessage.sendMessage(msg);
					} else {
						msg.what = SUCCESS;
						selectShareMessage.sendMessage(msg);
					}
				}
			});
			infoThread.start();
		} else {
			finish();
			UIUtil.showToast(this, R.string.share_resource_no_login);
		}
	}
	
	/**
	 * Reads the EXTRA_STREAM uri of an ACTION_SEND intent and shows its path; a missing intent or
	 * action leaves pathString unset.
	 */
	void getUri() {
		Intent it = getIntent();
		Uri uri;
		if(it==null||it.getAction()==null)
			return;
		if(it.getAction().equals(Intent.ACTION_SEND)) {
			Bundle extras = it.getExtras();
			if(extras.containsKey(Intent.EXTRA_STREAM)) {
				uri = (Uri) extras.get(Intent.EXTRA_STREAM);
				TextView tv = (TextView)findViewById(R.id.filedir);
				pathString = uri.getPath();
				// A content URI's path is no file path: the file's path is its _data column.
				Cursor data = "content".equals(uri.getScheme()) ? getContentResolver().query(uri, new String[] {"_data"}, null, null, null) : null;
				if(data != null) {
					int column = data.getColumnIndex("_data");
					// The uri path is kept when the column is missing, the cursor is empty or the
					// value is null.
					if(column >= 0 && data.moveToFirst() && data.getString(column) != null)
						pathString = data.getString(column);
					data.close();
				}
				tv.setText(String.format(getString(R.string.share_resource_path), pathString));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			confirmMethod();
			break;
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the checked items into the recipient string, checks login and the shelf record, then
	 * starts the upload and closes.
	 */
	private void confirmMethod() {
		if(selectList.size() != 0) {
			for(int i = 0; i < selectList.size(); i++) {
				if(selectList.get(i).isCheck()) {
					// With checked ids a and b this builds "a^b^"; the trailing caret is cut
					// below, giving "a^b".
					shareMails += selectList.get(i).getTrueId() + "^";
				}
			}
			if(shareMails.equals("")) {
				UIUtil.showToast(this, R.string.write_endorse_select_empty);
			} else {
				shareMails = shareMails.substring(0,shareMails.length()-1);
				// Login is checked again here; without it the login screen opens and this activity
				// stays open.
				if(!SharedPreference.isHasLogin(getApplicationContext())) {
					LoginActivity.show(this);
					UIUtil.showToast(this, R.string.chop_share_resource_nologin);
					return;
				}
				File resourceFile = new File(pathString);
				if(resourceFile.exists()) {
					final String resourceNames = resourceFile.getName();
					// A name with no dot has no extension (and so no shelf row).
					final String ext = resourceNames.lastIndexOf(".") < 0 ? "" : resourceNames.substring(resourceNames
							.lastIndexOf("."));
					final String uuid = CommonUtil.getHash(pathString) + ext;
					final String resourceName = resourceNames.substring(0, resourceNames.length()-ext.length());
					final String mailId = SharedPreference.getMail(getApplicationContext());
					IndividualResourcesTable resourcesTable = new IndividualResourcesTable();
					// Shelf row for this uuid and user; an empty map means the file is not on the
					// shelf, so nothing is uploaded.
					Map<String, String> resourceInfoMap = resourcesTable.getResourceInfo(getApplicationContext(), uuid, mailId);
					if(resourceInfoMap.isEmpty()) {
						UIUtil.showToast(this, R.string.chop_share_no_shelf);
						finish();
						return;
					}
					final String resourceFlag = resourceInfoMap.get("resourceType");
					final String resourceAuthor = resourceInfoMap.get("author");
					String img = resourceInfoMap.get("cover");
					// Cover path is the configured picture directory string followed by the cover
					// file name from the shelf row.
					img = getString(R.string.pic_store_path) + img;
					final File imgFile = new File(img);
					// The upload runs on its own thread; the success toast and finish happen at
					// once without waiting for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileHelper.uploadShareResource(getApplicationContext(), uuid, resourceName, resourceAuthor, resourceFlag, shareMails, resourceFile, imgFile);
						}
					}).start();
					UIUtil.showToast(this, R.string.chop_share_success);
					finish();
				} else {
					UIUtil.showToast(this, R.string.chop_share_file_noexit);
					finish();
				}
			}
		} else {
			UIUtil.showToast(this, R.string.share_resource_no_people);
		}
	}
	
	/**
	 * Starts SelectShareActivity, not this class, passing activityFlag as an extra.
	 */
	public static void show(Context context, String activityFlag) {
        Intent selectShareIntent = new Intent(context, SelectShareActivity.class);
        selectShareIntent.putExtra("activityFlag", activityFlag);
        context.startActivity(selectShareIntent);
    }
}
