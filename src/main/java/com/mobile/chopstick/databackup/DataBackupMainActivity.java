/*
 * Shows the entry list for backing up contacts, messages and call logs, and sends a tapped row to
 * the matching backup screen. setupView inflates the layout and finds the list, so it must run
 * before initData, which fills the adapter and installs the click listener. A row opens its backup
 * screen only when SharedPreference reports a login; otherwise the login screen opens with a
 * toast.
 */
package com.mobile.chopstick.databackup;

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

public class DataBackupMainActivity extends Activity implements View.OnClickListener{

	/**
	 * Static launcher that other screens use to open this list.
	 */
	public static void show(Context context)
	{
	    Intent dataBackupIntent = new Intent(context, DataBackupMainActivity.class);
	    context.startActivity(dataBackupIntent);
	}
	    
	private Button btnBack;
	private TextView tvTitle;
	private ListView dataListView;
	private DataAdapter dataAdapter;
	private List<DataItem> dataList;

	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setupView();
	    initData();
	}
	
	private void initData() {
		// Parallel arrays: row i takes element i of each. summary is sized from action but filled
		// only for indexes 0 to 2, so a new row needs an entry in all three arrays.
		int[] action_pic = {R.drawable.contact,R.drawable.message,R.drawable.callog};
		String[] action = {getString(R.string.backup_label_contact),getString(R.string.backup_label_message),getString(R.string.backup_label_callog)};
		String[] summary = new String[action.length];
		summary[0] = getString(R.string.backup_label_contact_summary);
		summary[1] = getString(R.string.backup_label_message_summary);
		summary[2] = getString(R.string.backup_label_callog_summary);
		dataList = new ArrayList<DataItem>();
		for(int i = 0; i < action.length; i++) {
			DataItem dataItem = new DataItem(action[i],summary[i],action_pic[i]);
			dataList.add(dataItem);
		}
		dataAdapter = new DataAdapter(this,dataList);
		dataListView.setAdapter(dataAdapter);
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(SharedPreference.isHasLogin(getApplicationContext())) {
					// arg2 is the row position, which follows the array order: 0 is contacts, 1 is
					// messages and 2 is call logs. Reordering the arrays means reordering these
					// cases too.
					switch(arg2) {
						case 0:ContactBackupActivity.show(DataBackupMainActivity.this);break;
						case 1:MessageBackupActivity.show(DataBackupMainActivity.this);break;
						case 2:CallogBackupActivity.show(DataBackupMainActivity.this);break;
						default:break;
					}
				} else {
					// No backup screen opens in this case. The user must tap the row again after
					// logging in.
					LoginActivity.show(DataBackupMainActivity.this);
					UIUtil.showToast(DataBackupMainActivity.this, R.string.backup_toast_no_login);
				}
			}
			
		});
	}	    

	private void setupView()
	{	
	    setContentView(R.layout.common_list);
	    
	    // The back button is routed through onClick, which finishes this activity.
	    btnBack=(Button)findViewById(R.id.ibtnBack);
	    btnBack.setVisibility(View.VISIBLE);
	    btnBack.setOnClickListener(this);
	    
	    tvTitle=(TextView)findViewById(R.id.tvTitle);
	    tvTitle.setVisibility(View.VISIBLE);
	    tvTitle.setText(getString(R.string.backup_head_title));
	    
	    dataListView = (ListView)findViewById(R.id.lv_data);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtnBack:
				this.finish();
				break;
			default:
				break;
		}
	}	  
}
