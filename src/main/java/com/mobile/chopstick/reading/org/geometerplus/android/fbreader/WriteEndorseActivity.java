/*
 * Lets the user write an annotation on a passage selected in the reader, then either keeps it on
 * the phone or shares it. The static show method packs the selection, resource name, paragraph,
 * sequence and mode into the intent that onCreate unpacks. initData then looks up the resource's
 * uuid and type for the signed-in user. In "save" mode the annotation is stored locally and
 * uploaded unshared. In "share" mode a dialog chooses between public upload, upload to selected
 * fans, SMS to selected contacts, or the system share chooser. Uploads run on background threads,
 * which queue failed records in a wait-upload table.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.database.EndorsesTable;
import com.mobile.chopstick.portal.database.IndividualResourcesTable;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.database.WaitUploadEndorseTable;
import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.FileHelper;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.portal.util.WebServiceUtil;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.application.ZLApplication;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.view.ZLView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteEndorseActivity extends Activity implements View.OnClickListener{
	
	private String uuid;
	private String resourceName;
	/**
	 * Trimmed input text, refreshed whenever an action starts; the fan and contact result paths
	 * reuse the value captured when the dialog item was picked.
	 */
	private String endorse;
	private String selectionTxt;
	/**
	 * Expected to be "share" or "save"; any other value leaves the operation button without an
	 * image, and its click does nothing.
	 */
	private String activityFlag;
	private String headUrl;
	private String type;
	private String mailId;
	private String userName;
	private int paragraph;
	private int sequence;
	private ImageView ivClose;
	private ImageView ivOperation;
	private TextView tvSelection;
	private EditText etInput;
	private IndividualResourcesTable individualResourcesTable = new IndividualResourcesTable();
	private WaitUploadEndorseTable waitUploadEndorseTable = new WaitUploadEndorseTable();
	private EndorsesTable endorsesTable = new EndorsesTable();
	/**
	 * Holds only the most recently started upload thread; each call to uploadEndorse replaces it.
	 */
	private Thread uploadEndorseThread;  
	private RelativeLayout rlEndorse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras must be read before setupView, because setupView branches on activityFlag; show
		// puts all five keys that are read here.
		Bundle bundle = getIntent().getExtras();
		selectionTxt = bundle.getString("selectionTxt");
		resourceName = bundle.getString("resourceName");
		paragraph = bundle.getInt("paragraph");
		sequence = bundle.getInt("sequence");
		activityFlag = bundle.getString("activity_flag");
		
		setupView();
		initData();
	}
	
	
	private void initData(){
		rlEndorse = (RelativeLayout)findViewById(R.id.endorse_view);
		rlEndorse.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
		mailId = SharedPreference.getMail(getApplicationContext());
		userName = SharedPreference.getUserName(getApplicationContext());
		headUrl = SharedPreference.getHeadUrl(getApplicationContext());
		// The uuid and type come from the stored record for this resource under the current mail
		// id, and every upload and local insert sends them along.
		Map<String,String> infoMap = individualResourcesTable.getIndividualResourceInfo(getApplicationContext(), mailId, resourceName);
		uuid = infoMap.get("uuid");
		type = infoMap.get("type");
	}
	

	private void setupView(){
		setContentView(R.layout.write_endorse);
		ivOperation  =(ImageView)findViewById(R.id.ivOperation);
		ivClose = (ImageView)findViewById(R.id.ivClose);
		tvSelection = (TextView)findViewById(R.id.tvSelection);
		etInput = (EditText)findViewById(R.id.etInput);
		if(activityFlag.equals("share")){
			ivOperation.setBackgroundResource(R.drawable.special);
		}else if(activityFlag.equals("save")){
			ivOperation.setBackgroundResource(R.drawable.save);
		}
		
		tvSelection.setText(selectionTxt);
		
		ivOperation.setOnClickListener(this);
		ivClose.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.ivClose:
			  finish();
			  break;
		  case R.id.ivOperation:
			  operationMethod();
			  break;
		default:
			break;
		}
	}
	
	
	private void operationMethod(){
		if(activityFlag.equals("share")){
			shareMethod();
		}else if(activityFlag.equals("save")){
			saveMethod();
		}
	}
	
	
	private void othersMethod(){
		endorse = etInput.getText().toString().trim();
		// The format arguments are user name, annotation, selected text and resource name, in that
		// order; the SMS path in onActivityResult builds the same body.
		String messageBody = String.format(getString(R.string.write_endorse_share_contacter_body), userName,endorse,selectionTxt,resourceName);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, resourceName);
		shareIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
		startActivity(Intent.createChooser(shareIntent, null));
	}
	
	
	/**
	 * 选择分享方式
	 */
	private void shareMethod(){
		// The array order fixes the item indices 0 to 3 that the listener below branches on.
		String[] about = {getString(R.string.write_endorse_share_chopstick),
				getString(R.string.write_endorse_share_private_chopstick),
				getString(R.string.write_endorse_share_private_contact),
				getString(R.string.write_endorse_share_others)};
		new AlertDialog.Builder(WriteEndorseActivity.this)
		.setIcon(R.drawable.special)
		.setTitle(getString(R.string.write_endorse_share))
		.setItems(about, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int item) {
				endorse = etInput.getText().toString().trim();
				String endorseId = CommonUtil.getUUID();
				// Item 0 uploads with isShared "1" and an empty recipient list, records the
				// annotation locally, closes, and asks the reader's current view to refresh its
				// canvas.
				if(item ==0){
					uploadEndorse(endorseId,uuid,selectionTxt,endorse,""+paragraph,""+sequence,"1",type,"");
					//添加到本地数据库
					endorsesTable.add(getApplicationContext(), endorseId, mailId, mailId, userName, headUrl, uuid, resourceName, selectionTxt, endorse, CommonUtil.getNow(), "0", paragraph, sequence, type);
				    UIUtil.showToast(WriteEndorseActivity.this, R.string.write_endorse_share_success);
				    finish();
					ZLView view = ZLApplication.Instance().getCurrentView();
					view.refreshCanvas();
				}else if(item ==1){
					// Request code 1; the picked list returns through onActivityResult, which
					// relies on the picker echoing this activityFlag back.
					Intent intent = new Intent(WriteEndorseActivity.this,SelectShareActivity.class);
					intent.putExtra("activityFlag", "fan");
					startActivityForResult(intent,1);
				}else if(item ==2){
					Intent intent = new Intent(WriteEndorseActivity.this,SelectShareActivity.class);
					intent.putExtra("activityFlag", "contacter");
					startActivityForResult(intent,1);
				}else if(item == 3){
					othersMethod();
				}
				
			}
			
		}).show();
	}
	
	/**
	 * 存储到手机
	 */
	private void saveMethod(){
		
		endorse = etInput.getText().toString().trim();
		String endorseId = CommonUtil.getUUID();
		// Stored locally first, then uploaded with isShared "0", so the local row exists whatever
		// the network result.
		endorsesTable.add(getApplicationContext(), endorseId, mailId, mailId, userName, headUrl, uuid, resourceName, selectionTxt, endorse, CommonUtil.getNow(), "0", paragraph, sequence, type);
	    uploadEndorse(endorseId,uuid,selectionTxt,endorse,""+paragraph,""+sequence,"0",type,"");		
		Toast.makeText(this, getString(R.string.write_endorse_save_success), Toast.LENGTH_LONG).show();
	    finish();
	    
		ZLView view = ZLApplication.Instance().getCurrentView();
		view.refreshCanvas();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled; any other result leaves this activity open with the
		// dialog already dismissed.
		if(resultCode == 1){
			Bundle bundle = data.getExtras();
			ArrayList<String> infoList = bundle.getStringArrayList("infoList");
			String activityFlag = bundle.getString("activityFlag");
				if(activityFlag.equals("fan")){
					// Joins recipient mails with '^' and drops the trailing separator, e.g. [a, b]
					// gives "a^b^" and then "a^b"; at least one entry is required or substring
					// gets a negative end.
					String mails = "";
					for(int i=0;i<infoList.size();i++){
						mails+=infoList.get(i) + "^";
					}
					mails = mails.substring(0, mails.length()-1);
					String endorseId = CommonUtil.getUUID();
					uploadEndorse(endorseId,uuid,selectionTxt,endorse,""+paragraph,""+sequence,"1",type,mails);
					//添加到本地数据库
				    endorsesTable.add(getApplicationContext(), endorseId, mailId, mailId, userName, headUrl, uuid, resourceName, selectionTxt, endorse, CommonUtil.getNow(), "0", paragraph, sequence, type);

					UIUtil.showToast(WriteEndorseActivity.this,R.string.write_endorse_special_share_successe);
					finish();
					ZLView view = ZLApplication.Instance().getCurrentView();
					view.refreshCanvas();
				}else if(activityFlag.equals("contacter")){
					String messageBody = String.format(getString(R.string.write_endorse_share_contacter_body), userName,endorse,selectionTxt,resourceName);
					SmsManager smsManager = SmsManager.getDefault();
					// Broadcasts an empty intent when a part is sent; no delivery report intent is
					// given.
					PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
					int length = messageBody.length();
					// Bodies longer than 70 characters are split by divideMessage, and each part
					// goes to every recipient before the next part is sent; shorter bodies go out
					// as one message per recipient.
					if(length>70){
						List<String> msgs=smsManager.divideMessage(messageBody);
						for (String msg : msgs) {
							for(String to : infoList){
								smsManager.sendTextMessage(to, null, msg, sentIntent, null);
							}
						}
					}else{
						for(String to : infoList){
							smsManager.sendTextMessage(to, null, messageBody, sentIntent, null);
						}
					}
					UIUtil.showToast(this, R.string.write_endorse_share_contacter_success);
					finish();
				}
			
		}
	}

	/**
	 * 上传批注
	 */
	private synchronized void uploadEndorse(final String endorseId,final String resourceUUID,final String txt,final String endorse,final String paragraph,final String sequence,final String isShared,final String type,final String mails){
		// The web call runs off the main thread, so this method returns at once; synchronized only
		// serializes creating and starting threads.
		uploadEndorseThread = new Thread(new Runnable(){

			@Override
			public void run() {
				String result = WebServiceUtil.uploadEndorse(getApplicationContext(), mailId, SharedPreference.getUserToken(getApplicationContext()), endorseId, resourceUUID, resourceName, txt, endorse, paragraph, sequence, isShared,type,mails);
				try {
					// A result of "0" needs no follow-up. "8" queues the record for a later retry.
					// "9" clears the logged-in flag and then queues it. Any other value is handed
					// to FileHelper.uploadResource with the resource uuid. Because the checks sit
					// inside the try, a null result is caught and printed.
					if(!result.equals("0")){
						if(result.equals("8")){
							waitUploadEndorseTable.add(getApplicationContext(), endorseId, mailId, mails,isShared);
						}else if(result.equals("9")){
							SharedPreference.setHasLogin(getApplicationContext(), false);
							waitUploadEndorseTable.add(getApplicationContext(), endorseId, mailId, mails,isShared);
						}else{
						    FileHelper.uploadResource(getApplicationContext(), resourceUUID, result);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}});
		uploadEndorseThread.start();
	}
	
	/**
	 * Uses the same extra keys that onCreate reads, so both sides must change together.
	 */
	public static void show(Context context, String selectionTxt, String resourceName, int paragraph, int sequence, String activity_flag) {
		Intent intent = new Intent(context, WriteEndorseActivity.class);
		intent.putExtra("selectionTxt", selectionTxt);
		intent.putExtra("resourceName", resourceName);
		intent.putExtra("paragraph", paragraph);
		intent.putExtra("sequence", sequence);
		intent.putExtra("activity_flag", activity_flag);
		context.startActivity(intent);
	}
}
