/*
 * Clears the device's contacts, SMS messages and call log through the content resolver, with one
 * static method per kind and no result returned.
 */
package com.mobile.chopstick.databackup.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Contacts;

public class DeleteMobileDataUtil {
	
	/**
	 * DELETE mobile contact
	 * 
	 * @param context
	 */
	public static void deleteAllContact(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		// With a null selection, every People row is deleted.
		contentResolver.delete(Contacts.People.CONTENT_URI, null, null);
	}

	/**
	 * delete mobile sms
	 * 
	 * @param context
	 */
	public static void deleteAllMessage(Context context) {
		Uri uriSMS = Uri.parse("content://sms");
		// The query returns one row per message, so a thread is deleted once for each message it
		// held.
		Cursor cur = context.getContentResolver().query(uriSMS, new String[] { "thread_id" }, null, null, null);
		cur.moveToFirst();
		while (cur.isAfterLast() == false) {
			Uri mUri = Uri.parse("content://sms/conversations/" + cur.getLong(0));
			context.getContentResolver().delete(mUri, null, null);
			cur.moveToNext();
		}
		cur.close();
	}

	/**
	 * delete mobile callog
	 * 
	 * @param context
	 */
	public static void deleteAllCallog(Context context) {
		Uri uri = CallLog.Calls.CONTENT_URI;
		context.getContentResolver().delete(uri, null, null);
	}
}
