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
 * Device stand-in: the phone's legacy contacts provider (authority "contacts"), kept in a small
 * SQLite file. It serves people (_id, name, display_name), a person's phones
 * (people/#/phones), all phones (person, type, number, with the person's display_name) and the
 * phones filter by number (phones/filter/NUMBER). It holds only what the user or a test puts in.
 * Register it under "contacts" (Robolectric.setupContentProvider in tests and at the start).
 */
public class ContactsStandIn extends ContentProvider {

	private static final int PEOPLE = 1;
	private static final int PERSON = 2;
	private static final int PERSON_PHONES = 3;
	private static final int PHONES = 4;
	private static final int PHONE = 5;
	private static final int PHONES_FILTER = 6;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("contacts", "people", PEOPLE);
		MATCHER.addURI("contacts", "people/#", PERSON);
		MATCHER.addURI("contacts", "people/#/phones", PERSON_PHONES);
		MATCHER.addURI("contacts", "phones", PHONES);
		MATCHER.addURI("contacts", "phones/#", PHONE);
		MATCHER.addURI("contacts", "phones/filter/*", PHONES_FILTER);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "standin_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, display_name TEXT)");
				db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, person INTEGER,"
						+ " type INTEGER, number TEXT, label TEXT)");
				db.execSQL("CREATE VIEW phones_view AS SELECT phones._id AS _id, person, type, number, label,"
						+ " people.name AS name, people.display_name AS display_name"
						+ " FROM phones LEFT JOIN people ON phones.person = people._id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c;
		switch (MATCHER.match(uri)) {
		case PEOPLE:
			c = db.query("people", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case PERSON:
			c = db.query("people", projection, where("_id=" + ContentUris.parseId(uri), selection), selectionArgs,
					null, null, sortOrder);
			break;
		case PERSON_PHONES:
			c = db.query("phones_view", projection, where("person=" + uri.getPathSegments().get(1), selection),
					selectionArgs, null, null, sortOrder);
			break;
		case PHONES:
			c = db.query("phones_view", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case PHONE:
			c = db.query("phones_view", projection, where("_id=" + ContentUris.parseId(uri), selection), selectionArgs,
					null, null, sortOrder);
			break;
		case PHONES_FILTER:
			c = db.query("phones_view", projection, "number=?", new String[] { uri.getLastPathSegment() }, null, null,
					sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues v = new ContentValues(values);
		long id;
		Uri result;
		switch (MATCHER.match(uri)) {
		case PEOPLE:
			if (!v.containsKey("display_name")) {
				v.put("display_name", v.getAsString("name"));
			}
			id = db.insert("people", null, v);
			result = ContentUris.withAppendedId(Uri.parse("content://contacts/people"), id);
			break;
		case PERSON_PHONES:
			v.put("person", Long.parseLong(uri.getPathSegments().get(1)));
			id = db.insert("phones", null, v);
			result = ContentUris.withAppendedId(uri, id);
			break;
		case PHONES:
			id = db.insert("phones", null, v);
			result = ContentUris.withAppendedId(uri, id);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		switch (MATCHER.match(uri)) {
		case PEOPLE:
			count = db.delete("people", selection, selectionArgs);
			break;
		case PERSON:
			count = db.delete("people", where("_id=" + ContentUris.parseId(uri), selection), selectionArgs);
			break;
		case PHONES:
			count = db.delete("phones", selection, selectionArgs);
			break;
		case PHONE:
			count = db.delete("phones", where("_id=" + ContentUris.parseId(uri), selection), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// a person's phones go with the person
		db.execSQL("DELETE FROM phones WHERE person NOT IN (SELECT _id FROM people)");
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		switch (MATCHER.match(uri)) {
		case PEOPLE:
			count = db.update("people", values, selection, selectionArgs);
			break;
		case PHONES:
			count = db.update("phones", values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	static String where(String idClause, String selection) {
		return selection == null || selection.length() == 0 ? idClause : idClause + " AND (" + selection + ")";
	}
}
