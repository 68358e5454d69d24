package standin.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Device stand-in: the phone's MMS store (authority "mms"), kept in a small SQLite file.
 * Messages: content://mms, content://mms/inbox (msg_box 1, newest first; _id is column 0) and
 * content://mms/# (_id, thread_id, date, msg_box, read, sub, sub_cs, ct_t, m_type). Addresses:
 * content://mms/#/addr (msg_id, address, type, charset). Parts: content://mms/#/part,
 * content://mms/part and content://mms/part/#, in the phone's column order (_id, mid, seq, ct,
 * name, chset, cd, fn, cid, cl, ctt_s, ctt_t, _data, text); a part's bytes are read and written
 * through openInputStream/openOutputStream on content://mms/part/#. Every change is announced on
 * content://mms and content://mms-sms, which is what an mms-sms observer hears. Holds only what
 * the user or a test puts in. Register it under "mms".
 */
public class MmsStandIn extends ContentProvider {

	private static final int PDUS = 1;
	private static final int INBOX = 2;
	private static final int PDU = 3;
	private static final int ADDR = 4;
	private static final int MSG_PARTS = 5;
	private static final int PARTS = 6;
	private static final int PART = 7;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("mms", null, PDUS);
		MATCHER.addURI("mms", "inbox", INBOX);
		MATCHER.addURI("mms", "part", PARTS);
		MATCHER.addURI("mms", "part/#", PART);
		MATCHER.addURI("mms", "#", PDU);
		MATCHER.addURI("mms", "#/addr", ADDR);
		MATCHER.addURI("mms", "#/part", MSG_PARTS);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "standin_mms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
						+ " msg_box INTEGER DEFAULT 1, read INTEGER DEFAULT 0, sub TEXT, sub_cs INTEGER, ct_t TEXT,"
						+ " m_type INTEGER)");
				db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
						+ " contact_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
				db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER,"
						+ " ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
						+ " ctt_t TEXT, _data TEXT, text TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(int match) {
		switch (match) {
		case PDUS:
		case INBOX:
		case PDU:
			return "pdu";
		case ADDR:
			return "addr";
		case MSG_PARTS:
		case PARTS:
		case PART:
			return "part";
		default:
			return null;
		}
	}

	private static String where(Uri uri, int match, String selection) {
		switch (match) {
		case PDUS:
		case PARTS:
			return selection;
		case INBOX:
			return ContactsStandIn.where("msg_box=1", selection);
		case PDU:
		case PART:
			return ContactsStandIn.where("_id=" + ContentUris.parseId(uri), selection);
		case ADDR:
			return ContactsStandIn.where("msg_id=" + uri.getPathSegments().get(0), selection);
		case MSG_PARTS:
			return ContactsStandIn.where("mid=" + uri.getPathSegments().get(0), selection);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = MATCHER.match(uri);
		String order = sortOrder;
		if (order == null) {
			order = "pdu".equals(table(match)) ? "date DESC" : "_id";
		}
		Cursor c = helper.getReadableDatabase().query(table(match), projection, where(uri, match, selection),
				selectionArgs, null, null, order);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		ContentValues v = new ContentValues(values);
		switch (match) {
		case INBOX:
			v.put("msg_box", 1);
			break;
		case ADDR:
			v.put("msg_id", Long.parseLong(uri.getPathSegments().get(0)));
			break;
		case MSG_PARTS:
			v.put("mid", Long.parseLong(uri.getPathSegments().get(0)));
			break;
		case PDUS:
		case PARTS:
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = helper.getWritableDatabase().insert(table(match), null, v);
		if (id < 0) {
			return null;
		}
		changed(uri);
		if ("part".equals(table(match))) {
			return ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
		}
		return ContentUris.withAppendedId(match == ADDR ? uri : Uri.parse("content://mms"), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = db.delete(table(match), where(uri, match, selection), selectionArgs);
		// a message's addresses and parts, and the parts' files, go with it
		db.delete("addr", "msg_id NOT IN (SELECT _id FROM pdu)", null);
		Cursor orphans = db.query("part", new String[] { "_data" }, "mid NOT IN (SELECT _id FROM pdu)", null, null,
				null, null);
		while (orphans.moveToNext()) {
			if (orphans.getString(0) != null) {
				new File(orphans.getString(0)).delete();
			}
		}
		orphans.close();
		db.delete("part", "mid NOT IN (SELECT _id FROM pdu)", null);
		changed(uri);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = MATCHER.match(uri);
		int count = helper.getWritableDatabase().update(table(match), values, where(uri, match, selection),
				selectionArgs);
		changed(uri);
		return count;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != PART) {
			throw new FileNotFoundException(uri.toString());
		}
		String id = uri.getLastPathSegment();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.query("part", new String[] { "_data" }, "_id=?", new String[] { id }, null, null, null);
		if (!c.moveToFirst()) {
			c.close();
			throw new FileNotFoundException(uri.toString());
		}
		String path = c.getString(0);
		c.close();
		if (path == null) {
			if (!mode.contains("w")) {
				throw new FileNotFoundException(uri + " has no data");
			}
			File dir = new File(getContext().getFilesDir(), "standin_mms_parts");
			dir.mkdirs();
			path = new File(dir, id).getPath();
			ContentValues v = new ContentValues();
			v.put("_data", path);
			db.update("part", v, "_id=?", new String[] { id });
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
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
