package com.mobile.chopstick.databackup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mobile.chopstick.databackup.data.MessageData;

/**
 * Reads the device's SMS into MessageData for a backup, and puts restored SMS back.
 */
public class MessageDataUtil {

	private static final Uri SMS_URI = Uri.parse("content://sms");

	/**
	 * Set only by the one-argument constructor. messageBackup does not use it.
	 */
	private String pwd = null;

	public MessageDataUtil(String pwdStr) {
		pwd = pwdStr;
	}

	public MessageDataUtil() {

	}

	/**
	 * Reads every SMS of the given type ("1" inbox, "2" sent, "3" draft), newest first, encrypts
	 * type, address, body and date with pwd, and hands each to MessageData. A draft without an
	 * address, or an empty body, is kept with "".
	 */
	public void setMessageData(Context context, String type) {
		// When the query returns null, nothing is added.
		Cursor cursor = context.getContentResolver().query(SMS_URI, null, "type=?", new String[] { type }, "date DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
			String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
			String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
			// If any of the four fields fails to encrypt, the whole message is skipped, so
			// MessageData's lists stay aligned.
			try {
				MessageData.setData(SimpleCryptoUtil.encrypt(pwd, type),
						SimpleCryptoUtil.encrypt(pwd, address == null ? "" : address),
						SimpleCryptoUtil.encrypt(pwd, body == null ? "" : body),
						SimpleCryptoUtil.encrypt(pwd, date));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
	}

	/*
	 * 短信恢复: puts one restored SMS into the device's store, marked read.
	 */
	public void messageBackup(Context context, String typeStr, String addressStr, String bodyStr, String dateStr) {
		ContentValues values = new ContentValues();
		// Values are inserted as given, so the caller passes decrypted plain text.
		values.put("type", typeStr);
		values.put("address", addressStr);
		values.put("body", bodyStr);
		values.put("date", dateStr);
		// Restored messages are stored as read.
		values.put("read", 1);
		context.getContentResolver().insert(SMS_URI, values);
	}
}
