/*
 * Shows a checkable list of the user's phone contacts or fans and hands the ids of the checked
 * entries back to the caller. onCreate reads the "activityFlag" extra and starts a worker thread
 * that loads name/info maps, then posts SUCCESS, FAILED or NONE to a main-thread Handler. On
 * SUCCESS the handler turns the maps into SelectShareItem objects bound to InfoAadapter; otherwise
 * it closes the screen with a toast. Each checkbox change recounts the checked items into the
 * confirm label, and confirmMethod returns the checked ids with result code 1.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.ContactUtil;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.SelectShareAdapter;
import com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library.SelectShareItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择分享给联系人列表
 */
public class SelectShareActivity extends Activity implements View.OnClickListener {

	private LinearLayout llBottom;
	private ListView lvSelectContact;
	private ProgressBar progressBar;
	private List<SelectShareItem> selectList;
	
	private Button btnConfirm,btnCancel;
	
	/**
	 * Message codes the worker thread sends to selectShareMessage: data loaded, load returned
	 * null, or load returned an empty list.
	 */
	private static int SUCCESS = 1;
	private static int FAILED = 2;
	private static int NONE=3;
	/**
	 * Any value other than "contacter" or "fan" leaves list at its initial empty value, so the
	 * worker reports NONE and the handler finishes without a toast.
	 */
	private String activityFlag;	//分享给联系人或粉丝标志位
	/**
	 * Assigned by the worker thread and read by the handler only after the message has been
	 * posted.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	private Thread infoThread;
	/**
	 * Runs on the main thread that created it, so view updates are allowed here; every branch ends
	 * by hiding the progress bar.
	 */
	private Handler selectShareMessage= new Handler(){

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if(msg.what==SUCCESS){
				// Builds one item per loaded map from its "name" and "info" values; the new list
				// replaces any earlier one.
				selectList = new ArrayList<SelectShareItem>();
				for(int i=0;i<list.size();i++){
					String name = list.get(i).get("name");
					String info = list.get(i).get("info");
					SelectShareItem item = new SelectShareItem(name, info);
					selectList.add(item);
				}
				selectShareAdapter = new InfoAadapter(getApplicationContext(), selectList);
				lvSelectContact.setAdapter(selectShareAdapter);
				// The confirm/cancel bar is made visible only once there is data to select from.
				llBottom.setVisibility(View.VISIBLE);
			}else if(msg.what == FAILED){
				finish();
				if(activityFlag.equals("contacter")){	//好友列表
					Toast.makeText(SelectShareActivity.this, getString(R.string.write_endorse_read_contact_failed), Toast.LENGTH_LONG).show();
				}else if(activityFlag.equals("fan")){	//粉丝列表
					Toast.makeText(SelectShareActivity.this, getString(R.string.write_endorse_read_fan_failed), Toast.LENGTH_LONG).show();
				}
			}else if(msg.what == NONE){
				finish();
				if(activityFlag.equals("contacter")){	//好友列表
					Toast.makeText(SelectShareActivity.this, getString(R.string.write_endorse_read_contact_empty), Toast.LENGTH_LONG).show();
				}else if(activityFlag.equals("fan")){	//粉丝列表
					Toast.makeText(SelectShareActivity.this, getString(R.string.write_endorse_read_fan_empty), Toast.LENGTH_LONG).show();
				}
			}
			progressBar.setVisibility(View.GONE);
			infoThread.interrupt();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must be non-null, so callers have to supply an "activityFlag" extra, as
		// show() does.
		activityFlag = getIntent().getExtras().getString("activityFlag");
		setContentView(R.layout.select_share_list);
		
		progressBar = (ProgressBar) findViewById(R.id.refresh_progressBar);
		llBottom=(LinearLayout)findViewById(R.id.llBottom);
		lvSelectContact = (ListView)findViewById(R.id.lv_data);
		btnConfirm=(Button)findViewById(R.id.confirm);
		btnCancel=(Button)findViewById(R.id.cancel);
		
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// The label format takes the number of checked entries; it starts at 0 and the checkbox
		// listener updates it.
		btnConfirm.setText(String.format(getString(R.string.write_endorse_select_share_num), 0));
		
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		//获取添加联系人或粉丝列表
		infoThread= new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg =new Message();
				if(activityFlag.equals("contacter")){	//好友列表
					//读取联系人的所有姓名和所有号码
					list=ContactUtil.getPhoneNameList(getApplicationContext());
				}else if(activityFlag.equals("fan")){	//粉丝列表
					//获取我的所有粉丝信息
					list=WebServiceUtil.getMyAllFans(getApplicationContext(), 
							SharedPreference.getMail(getApplicationContext()),
							SharedPreference.getUserToken(getApplicationContext()));
				}
				// null means loading failed and an empty list means there is nothing to pick; in
				// both cases the handler closes the screen.
				if(list==null){
					msg.what=FAILED;
					selectShareMessage.sendMessage(msg);
				}else if(list.size()==0){
					msg.what=NONE;
					selectShareMessage.sendMessage(msg);
				}else{
					msg.what=SUCCESS;
					selectShareMessage.sendMessage(msg);
				}
				
			}
		});
		infoThread.start();	
	}

	public SelectShareAdapter selectShareAdapter;
	/**
	 * 操作选择分享信息的适配器
	 */
	class InfoAadapter extends SelectShareAdapter{

		public InfoAadapter(Context context,
				List<SelectShareItem> list) {
			super(context, list);
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			ShareViewHolder holder;
			if(convertView==null){
				holder =new ShareViewHolder();
				convertView= mInflater.inflate(R.layout.select_share_item, null);
				holder.showScreen=(TextView)convertView.findViewById(R.id.tvScreenName);
				holder.check_box=(CheckBox)convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			}else{
				holder=(ShareViewHolder)convertView.getTag();
			}
			// The checkbox id carries the row position so the listener can find its item; it is
			// rewritten each time the row is reused for another position.
			holder.check_box.setId(pos);
			// The stored state is applied before the new listener is set, so a listener left from
			// an earlier binding may fire here, but with the id already set to pos it only writes
			// the item's own value back.
			holder.check_box.setChecked(selectShareList.get(pos).isCheck());
			holder.check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int id  = buttonView.getId();
					selectShareList.get(id).setCheck(isChecked);
					selectShareAdapter.notifyDataSetChanged();
					
					// The count is rebuilt over the whole list on every change; with 5 rows of
					// which 3 are checked, the button shows the format filled with 3.
					int hasSelected=0;
					for(int i=0;i<selectShareList.size();i++){
						if(selectShareList.get(i).isCheck()==true)
							hasSelected++;
					}
					btnConfirm.setText(String.format(getString(R.string.write_endorse_select_share_num), hasSelected));
				}
			});
			
			holder.showScreen.setText(selectShareList.get(pos).getShowScreen());
			return convertView;
		}
		
		class ShareViewHolder {
			public TextView showScreen;
			public CheckBox check_box;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.confirm:
			confirmMethod();
			break;
		case R.id.cancel:
			finish();
			break;
		default:
		}
	}
	
	/**
	 * 点击ok键操作
	 */
	private void confirmMethod() {
		//声明一个装载所选id的list对象
		ArrayList<String> infoList = new ArrayList<String>();
		// Collects getTrueId of each checked item, in list order.
		for(int i=0;i<selectList.size();i++){
			if(selectList.get(i).isCheck())
				infoList.add(selectList.get(i).getTrueId());
		}
		
		// With nothing checked, the screen stays open and only a toast is shown.
		if(infoList.size()==0){
			UIUtil.showToast(SelectShareActivity.this, R.string.write_endorse_select_empty);
		}else{
			Intent backIntent = new Intent();
			backIntent.putStringArrayListExtra("infoList", infoList);
			backIntent.putExtra("activityFlag", activityFlag);
			// Result code 1 carries the ids under "infoList" plus the flag, so the receiver can
			// tell contacts from fans.
			setResult(1, backIntent);
			finish();
		}
	}
	
	/**
	 * 从其它页面弹入到该页面
	 * @param context	上下文
	 * @param activityFlag	页面标识符
	 */
	public static void show(Context context,String activityFlag){
		Intent selectShareIntent = new Intent(context, SelectShareActivity.class);
		selectShareIntent.putExtra("activityFlag", activityFlag);
		context.startActivity(selectShareIntent);
	}

}
