/*
 * Serves the sms table through a SQLite helper: each URI becomes a row filter on that table, and
 * writes notify observers of the URI and of the combined mms-sms URI.
 */
package standin.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Device stand-in: the phone's SMS store (authority "sms"), kept in a small SQLite file. It serves
 * content://sms and content://sms/# (_id, thread_id, address, person, date, read, status, type,
 * subject, body, seen) and content://sms/conversations/# (the messages of one thread). A message
 * joins the thread of its address; a new address opens a new thread. Changes are also announced on
 * content://mms-sms, as a phone does. Holds only what the user or a test puts in. Register it under
 * "sms".
 */
public class SmsStandIn extends ContentProvider {

	private static final int SMS = 1;
	private static final int SMS_ID = 2;
	private static final int CONVERSATION = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("sms", null, SMS);
		MATCHER.addURI("sms", "#", SMS_ID);
		MATCHER.addURI("sms", "conversations/#", CONVERSATION);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "standin_sms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
						+ " person INTEGER, date INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
						+ " type INTEGER, subject TEXT, body TEXT, seen INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case SMS:
			return selection;
		case SMS_ID:
			return ContactsStandIn.where("_id=" + ContentUris.parseId(uri), selection);
		case CONVERSATION:
			return ContactsStandIn.where("thread_id=" + ContentUris.parseId(uri), selection);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query("sms", projection, where(uri, selection), selectionArgs, null,
				null, sortOrder == null ? "date DESC" : sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != SMS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = new ContentValues(values);
		if (!v.containsKey("thread_id")) {
			String address = v.getAsString("address");
			ContentValues thread = new ContentValues();
			thread.put("address", address == null ? "" : address);
			db.insertWithOnConflict("threads", null, thread, SQLiteDatabase.CONFLICT_IGNORE);
			Cursor c = db.query("threads", new String[] { "_id" }, "address=?",
					new String[] { thread.getAsString("address") }, null, null, null);
			c.moveToFirst();
			v.put("thread_id", c.getLong(0));
			c.close();
		}
		long id = db.insert("sms", null, v);
		if (id < 0) {
			return null;
		}
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete("sms", where(uri, selection), selectionArgs);
		changed(uri);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update("sms", values, where(uri, selection), selectionArgs);
		changed(uri);
		return count;
	}

	private void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms"), null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
