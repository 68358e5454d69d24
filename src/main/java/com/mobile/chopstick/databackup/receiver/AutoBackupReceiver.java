package com.mobile.chopstick.databackup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mobile.chopstick.databackup.data.CallogData;
import com.mobile.chopstick.databackup.data.ContactData;
import com.mobile.chopstick.databackup.data.MessageData;
import com.mobile.chopstick.databackup.util.CallogDataUtil;
import com.mobile.chopstick.databackup.util.ContactDataUtil;
import com.mobile.chopstick.databackup.util.MessageDataUtil;
import com.mobile.chopstick.databackup.util.TahoeUtil;
import com.mobile.chopstick.databackup.util.XmlUtil;
import com.mobile.chopstick.portal.util.CommonUtil;

import java.io.IOException;

/**
 * Runs a scheduled automatic backup when its alarm fires. The backup screens and PowerOnService set
 * one alarm per kind (com.cloud.contact/message/callog.receive.REPEAT_OF_TIME) with the backup
 * password in "pwdOut" and the upload URL in "urlOut". The work is what the manual button does:
 * read and encrypt the device's data (all message and call-log types), write the XML file, upload
 * it and clear the store; it runs off the receiver's thread.
 */
public class AutoBackupReceiver extends BroadcastReceiver {

	public static final String CONTACT_ACTION = "com.cloud.contact.receive.REPEAT_OF_TIME";
	public static final String MESSAGE_ACTION = "com.cloud.message.receive.REPEAT_OF_TIME";
	public static final String CALLOG_ACTION = "com.cloud.callog.receive.REPEAT_OF_TIME";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is used because the thread outlives the receiver's own context.
		final Context appContext = context.getApplicationContext();
		final String action = intent.getAction();
		final String pwd = intent.getStringExtra("pwdOut");
		final String url = intent.getStringExtra("urlOut");
		// goAsync keeps the broadcast alive until finish(). finish() sits in finally so it runs
		// even when the backup throws.
		final PendingResult pending = goAsync();
		new Thread() {
			public void run() {
				try {
					backup(appContext, action, pwd, url);
				} catch (Exception e) {
					Log.e("safeContact", "AutoBackupReceiver: " + action + " failed " + e);
				} finally {
					if (pending != null) {
						pending.finish();
					}
				}
			}
		}.start();
	}

	private static void backup(Context context, String action, String pwd, String url) throws IOException {
		// All three kinds write to the same path.
		String filePath = CommonUtil.getStorePath(context) + CommonUtil.getXmlFileName("");
		if (CONTACT_ACTION.equals(action)) {
			try {
				new ContactDataUtil(pwd).setContactData(context);
				XmlUtil.createContactXmlFile(filePath);
				TahoeUtil.upLoad(url, filePath);
			} finally {
				// Runs in finally so the static store is emptied even when reading, writing or
				// uploading throws. Otherwise leftover entries would go into the next backup.
				ContactData.clearData();
			}
		} else if (MESSAGE_ACTION.equals(action)) {
			try {
				MessageDataUtil messageData = new MessageDataUtil(pwd);
				// Inbox, sent and drafts are read in turn, so the file lists them in that order.
				// Each type's messages are newest first.
				messageData.setMessageData(context, "1");
				messageData.setMessageData(context, "2");
				messageData.setMessageData(context, "3");
				XmlUtil.createMessageXmlFile(filePath);
				TahoeUtil.upLoad(url, filePath);
			} finally {
				MessageData.clearData();
			}
		} else if (CALLOG_ACTION.equals(action)) {
			try {
				CallogDataUtil callogData = new CallogDataUtil(pwd);
				callogData.setCallogData(context, "1");
				callogData.setCallogData(context, "2");
				callogData.setCallogData(context, "3");
				XmlUtil.createCallogXmlFile(filePath);
				TahoeUtil.upLoad(url, filePath);
			} finally {
				CallogData.clearData();
			}
		}
	}
}
