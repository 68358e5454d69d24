package com.mobile.chopstick.databackup.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The call log now on the device, in plain text, one string per call: type ("1" incoming, "2"
 * outgoing, "3" missed), number and date (milliseconds) joined in that order. The restore uses it
 * to skip calls that exist.
 */
public class CallogDataInfo {

	private Context context;

	public CallogDataInfo(Context context) {
		this.context = context;
	}

	public List<String> getCallogDataString() {
		List<String> calls = new ArrayList<String>();
		// Only the three columns are asked for, so they are read by index 0, 1 and 2 below.
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.DATE }, null, null, null);
		if (cursor == null) {
			return calls;
		}
		while (cursor.moveToNext()) {
			// Fields are joined with no separator. For example, type "2", number "5551234" and
			// date "1300000000000" give "255512341300000000000". A null number appears as "null".
			calls.add(cursor.getString(0) + cursor.getString(1) + cursor.getString(2));
		}
		cursor.close();
		return calls;
	}
}
