package com.mobile.chopstick.databackup.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMS now on the device, in plain text, one string per message: type ("1" inbox, "2" sent,
 * "3" draft), address, body and date (milliseconds) joined in that order, a missing address or
 * body as "", as MessageDataUtil backs them up. The restore uses it to skip messages that exist.
 */
public class MessageDataInfo {

	private Context context;

	public MessageDataInfo(Context context) {
		this.context = context;
	}

	public List<String> getMessageDataString() {
		List<String> messages = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms"),
				new String[] { "type", "address", "body", "date" }, null, null, null);
		if (cursor == null) {
			return messages;
		}
		while (cursor.moveToNext()) {
			// orEmpty makes a null address or body "", so a restored message compares equal to
			// this string. For example, "2"+"5551234"+"hi"+"1300000000000". Type and date are not
			// guarded, so a null shows as "null".
			messages.add(cursor.getString(0) + orEmpty(cursor.getString(1)) + orEmpty(cursor.getString(2))
					+ cursor.getString(3));
		}
		cursor.close();
		return messages;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
