/*
 * Moves contacts between the legacy Contacts provider and ContactData. setContactData walks every
 * People row and looks up the first mobile, work and home number for each person. It encrypts the
 * name and the numbers with the constructor's password and stores them. contactRecover does the
 * reverse for one contact: it inserts a person, then that person's non-blank numbers.
 */
package com.mobile.chopstick.databackup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import com.mobile.chopstick.databackup.data.ContactData;

/**
 * 取得联系人
 * 
 */
public class ContactDataUtil {

	private String pwd = null;

	public ContactDataUtil(String pwdStr) {
		pwd = pwdStr;
	}

	public ContactDataUtil() {

	}

	/**
	 * 联系人姓名和号码
	 * 
	 * @param context
	 */
	public void setContactData(Context context) {
		Cursor cursor = context.getContentResolver().query(People.CONTENT_URI, null, null, null, null);
		// An empty People table stores nothing, and the cursor is still closed below.
		if (cursor.moveToFirst()) {
			int idIndex = cursor.getColumnIndex(People._ID);
			int nameNumb = cursor.getColumnIndex(People.DISPLAY_NAME);
			do {
				// 联系人姓名和号码
				String id = cursor.getString(idIndex);
				String nameStr = cursor.getString(nameNumb);

				// Runs one query per number type, using the person's _ID so that only this
				// person's numbers match.
				Cursor phs = context.getContentResolver().query(Phones.CONTENT_URI, null, "person=" + id + " and type=" + String.valueOf(Phones.TYPE_MOBILE), null, null);
				String mobStr = "";
				if (phs != null) {
					phs.moveToFirst();
					int socNumb = phs.getColumnIndex(Phones.NUMBER);
					try {
						// On an empty cursor, moveToFirst leaves it before any row, so getString
						// throws and the empty catch keeps mobStr as "". When a person has several
						// mobile numbers, only the first is kept.
						mobStr = phs.getString(socNumb);
					} catch (Exception e) {

					} finally {
						phs.close();
					}
				}

				Cursor phsWork = context.getContentResolver().query(Phones.CONTENT_URI, null, "person=" + id + " and type=" + String.valueOf((Phones.TYPE_WORK)), null, null);
				String workStr = "";
				if (phsWork != null) {
					phsWork.moveToFirst();
					int socNumb = phsWork.getColumnIndex(Phones.NUMBER);
					try {
						// Same rule as for the mobile number: a missing number gives "", and only
						// the first work number is kept.
						workStr = phsWork.getString(socNumb);
					} catch (Exception e) {

					} finally {
						phsWork.close();
					}
				}

				Cursor phsHome = context.getContentResolver().query(Phones.CONTENT_URI, null, "person=" + id + " and type=" + String.valueOf((Phones.TYPE_HOME)), null, null);
				String homeStr = "";
				if (phsHome != null) {
					phsHome.moveToFirst();
					int socNumb = phsHome.getColumnIndex(Phones.NUMBER);
					try {
						// Same rule for home numbers.
						homeStr = phsHome.getString(socNumb);
					} catch (Exception e) {

					} finally {
						phsHome.close();
					}
				}
				// All four fields are encrypted with the same pwd before being stored in
				// ContactData; a contact that fails to encrypt is not stored, so no plain text
				// reaches the backup. A contact without a name is kept with "".
				try {
					nameStr = SimpleCryptoUtil.encrypt(pwd, nameStr == null ? "" : nameStr);
					mobStr = SimpleCryptoUtil.encrypt(pwd, mobStr);
					workStr = SimpleCryptoUtil.encrypt(pwd, workStr);
					homeStr = SimpleCryptoUtil.encrypt(pwd, homeStr);
					ContactData.setData(nameStr, mobStr, workStr, homeStr);
				} catch (Exception e) {
				}
			} while (cursor.moveToNext());
		}
		// The number cursors are closed in their own finally blocks, so only the People cursor is
		// left to close here.
		cursor.close();
	}

	/**
	 * 联系人恢复
	 * 
	 * @param context
	 */
	public void contactRecover(Context context, String name, String mobile, String workPhone, String homePhone) {
		// Any exception ends the restore silently. A person inserted before a failing phone insert
		// stays, without the numbers that were not yet added.
		try {
			// 1.插入联系人到People表,得到新联系人ID
			ContentValues personValues = new ContentValues();
			personValues.put(People.NAME, name);
			// The returned URI names the new person, and each phone insert below goes to its
			// "phones" sub-path.
			Uri uriPerson = context.getContentResolver().insert(People.CONTENT_URI, personValues);
			// 2.使用得到的新联系人ID,插入到Phones表
			ContentValues values = new ContentValues();
			Uri uri;
			// A null or all-blank number is skipped, so a type backed up as "" gets no phone row.
			if (mobile != null && !mobile.trim().equals("")) {
				// values is reused, so it is cleared before each number to drop the previous type
				// and number.
				values.clear();
				uri = Uri.withAppendedPath(uriPerson, "phones");
				values.put(Phones.TYPE, Phones.TYPE_MOBILE);
				values.put(Phones.NUMBER, mobile);
				context.getContentResolver().insert(uri, values);
			}
			if (workPhone != null && !workPhone.trim().equals("")) {
				values.clear();
				uri = Uri.withAppendedPath(uriPerson, "phones");
				values.put(Phones.TYPE, Phones.TYPE_WORK);
				values.put(Phones.NUMBER, workPhone);
				context.getContentResolver().insert(uri, values);
			}
			if (homePhone != null && !homePhone.trim().equals("")) {
				values.clear();
				uri = Uri.withAppendedPath(uriPerson, "phones");
				values.put(Phones.TYPE, Phones.TYPE_HOME);
				values.put(Phones.NUMBER, homePhone);
				context.getContentResolver().insert(uri, values);
			}
		} catch (Exception e) {

		}
	}

}
