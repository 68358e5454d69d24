package com.mobile.chopstick.databackup.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts now on the device, in plain text, one string per contact: name, mobile, work and
 * home number joined in that order, a missing number as "". The restore compares a decrypted
 * backup record joined the same way against this list to skip contacts that already exist.
 */
public class ContactDataInfo {

	private Context context;

	public ContactDataInfo(Context context) {
		this.context = context;
	}

	public List<String> getContactDataString() {
		List<String> contacts = new ArrayList<String>();
		// Each contact costs three more queries, one per phone type in getNumber.
		Cursor cursor = context.getContentResolver().query(People.CONTENT_URI, null, null, null, null);
		if (cursor == null) {
			return contacts;
		}
		while (cursor.moveToNext()) {
			String id = cursor.getString(cursor.getColumnIndex(People._ID));
			String name = cursor.getString(cursor.getColumnIndex(People.DISPLAY_NAME));
			// No separator between fields. For example, "Ann" with only a work number "555" gives
			// "Ann555". A null name appears as "null".
			contacts.add(name + getNumber(id, Phones.TYPE_MOBILE) + getNumber(id, Phones.TYPE_WORK)
					+ getNumber(id, Phones.TYPE_HOME));
		}
		cursor.close();
		return contacts;
	}

	// the person's first number of this type, "" when there is none
	private String getNumber(String personId, int type) {
		String number = "";
		Cursor phones = context.getContentResolver().query(Phones.CONTENT_URI, null, "person=? and type=?",
				new String[] { personId, String.valueOf(type) }, null);
		if (phones != null) {
			// Only the first row is used, so a second number of the same type is ignored. The
			// cursor is closed whether or not it had a row.
			if (phones.moveToFirst()) {
				number = phones.getString(phones.getColumnIndex(Phones.NUMBER));
			}
			phones.close();
		}
		return number;
	}
}
