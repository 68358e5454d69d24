/*
 * Reads call-log rows into CallogData in encrypted form and writes rows back into the call log.
 * setCallogData encrypts each row's type, number and date with the password given to the
 * constructor. callogBackup inserts one plain row and fills its cached name through
 * getContactNameFromNumber.
 */
package com.mobile.chopstick.databackup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Contacts;

import com.mobile.chopstick.databackup.data.CallogData;
import com.mobile.chopstick.portal.util.DebugLog;

public class CallogDataUtil {

	/**
	 * The key passed to SimpleCryptoUtil.encrypt; it stays null when the no-argument constructor
	 * is used.
	 */
	private String pwd = null;

	public CallogDataUtil(String pwdStr) {
		pwd = pwdStr;
	}

	public CallogDataUtil() {

	}

	public void setCallogData(Context context, String type) {
		// Reads only rows whose type column equals the given type, newest first by date.
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "type=?", new String[] { type }, "date DESC");
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			String numStr = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
			String dateStr = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
			// If encrypting a row throws, the row is logged and skipped, so CallogData receives
			// only rows with all three fields encrypted.
			try {
				String typeStrEnc = SimpleCryptoUtil.encrypt(pwd, type);
				String numStrEnc;
				String dateStrEnc;
				numStrEnc = SimpleCryptoUtil.encrypt(pwd, numStr);
				dateStrEnc = SimpleCryptoUtil.encrypt(pwd, dateStr);
				CallogData.setData(typeStrEnc, numStrEnc, dateStrEnc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.moveToNext();
		}
		cursor.close();
	}

	/*
	 * 通话记录备份
	 */
	public void callogBackup(Context context, String typeStr, String numberStr, String dateStr) {
		// 取得该号码相应的姓名
		String cachedName = getContactNameFromNumber(context, numberStr);
		DebugLog.i("Insert Callog CachedName:" + cachedName);
		// 保存通话信息的数据库
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, numberStr);
		values.put(CallLog.Calls.DATE, dateStr);
		// 设置通话时间
		values.put(CallLog.Calls.DURATION, 0);
		// 设置通话类型
		values.put(CallLog.Calls.TYPE, typeStr);
		// 设置通话对象名称
		values.put(CallLog.Calls.CACHED_NAME, cachedName);
		// The cached number type and label are set to 0 and an empty string.
		values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
		// insert returns null when no row is added; in that case nothing is logged.
		Uri uri = context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		if (uri != null) {
			DebugLog.i(uri.getLastPathSegment());
		}
	}

	// 以输入电话号码查找相应联系人
	private String getContactNameFromNumber(Context context, String number) {
		// 返回姓名和电话号码
		String[] projection = { Contacts.Phones.DISPLAY_NAME, Contacts.Phones.NUMBER };
		// Uri.encode escapes characters such as '+' or spaces, so the number forms a single path
		// segment of the filter URL.
		Uri contactUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number));
		Cursor c = context.getContentResolver().query(contactUri, projection, null, null, null);
		// Only the first match is used; when nothing matches, the number itself becomes the cached
		// name.
		if (c.moveToFirst()) {
			return c.getString(c.getColumnIndex(Contacts.Phones.DISPLAY_NAME));
		} else {
			return number;
		}
	}
}
