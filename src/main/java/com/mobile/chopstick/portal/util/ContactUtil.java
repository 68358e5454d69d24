package com.mobile.chopstick.portal.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the phone's contacts, the same way the contact backup does.
 */
public final class ContactUtil {

	private ContactUtil() {
	}

	/**
	 * Every phone number of every contact, one map each: "name" the contact's name, "info" the
	 * number. Contacts without a number are left out. An empty list when there are none, null
	 * when the contacts cannot be read.
	 */
	public static List<HashMap<String, String>> getPhoneNameList(Context context) {
		Cursor people = null;
		try {
			// Any exception drops the list built so far and returns null. Both cursors are closed
			// on every path.
			people = context.getContentResolver().query(People.CONTENT_URI, null, null, null, null);
			if (people == null) {
				return null;
			}
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			int idIndex = people.getColumnIndex(People._ID);
			int nameIndex = people.getColumnIndex(People.DISPLAY_NAME);
			while (people.moveToNext()) {
				String id = people.getString(idIndex);
				String name = people.getString(nameIndex);
				// One query per contact, for the numbers whose person column holds this contact's
				// id.
				Cursor phones = context.getContentResolver().query(Phones.CONTENT_URI, null,
						"person=?", new String[] { id }, null);
				if (phones == null) {
					// A contact whose numbers cannot be read is skipped and does not fail the
					// whole list.
					continue;
				}
				try {
					int numberIndex = phones.getColumnIndex(Phones.NUMBER);
					while (phones.moveToNext()) {
						String number = phones.getString(numberIndex);
						if (number == null || number.length() == 0) {
							continue;
						}
						HashMap<String, String> map = new HashMap<String, String>();
						// A contact without a name is listed under the number itself.
						map.put("name", name == null ? number : name);
						map.put("info", number);
						list.add(map);
					}
				} finally {
					phones.close();
				}
			}
			return list;
		} catch (Exception e) {
			DebugLog.e("ContactUtil.getPhoneNameList failed: " + e);
			return null;
		} finally {
			if (people != null) {
				people.close();
			}
		}
	}
}
