/*
 * Stores one account's resource records in the SQLite table "individual". Every query, update and
 * delete narrows by mailId, and most of them pick out a single row by the pair of uuid and mailId.
 * Each method builds a fresh SqlOpenHelper from the given context, opens a handle, runs one
 * statement and closes the handle before it returns normally, so callers need no setup or teardown
 * order. Readers take columns by fixed position from SELECT * results and copy them into string
 * maps or lists. When nothing matches, a reader returns an empty map, an empty list or an empty
 * string.
 */
package com.mobile.chopstick.portal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.mobile.chopstick.portal.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndividualResourcesTable implements BaseColumns {
    public static final String TABLE_NAME = "individual";

    public static final String FIELD_UUID = "uuid";

    public static final String FIELD_BOOKID = "bookId";

    public static final String FIELD_MAILID = "mailId";

    public static final String FIELD_RESOURCE_NAME = "resourceName";

    public static final String FIELD_AUTHOR = "author";

    public static final String FIELD_COVER = "cover";

    public static final String FIELD_PATH = "path";

    public static final String FIELD_PROGRESS = "progress";

    public static final String FIELD_FIRSTREADER = "firstReader";

    public static final String FIELD_LASTREADER = "lastReader";

    /**
     * Upload flag kept as text: setUpload writes "1", and getNOBackupResourceId selects only rows
     * whose value is exactly '0'.
     */
    public static final String FIELD_UPLOADED = "uploaded";

    public static final String FIELD_UPLOADPROGRESS = "uploadProgress";

    public static final String FIELD_TYPE = "type";

    /**
     * The stored column name is addTime. add sets it from its modifyTime argument,
     * updateLastModify overwrites it with the current time, and get sorts by it in descending
     * order.
     */
    public static final String FIELD_MODIFYTIME = "addTime";

    /**
     * The readers index by these positions: _id 0, uuid 1, bookId 2, mailId 3, resourceName 4,
     * author 5, cover 6, path 7, progress 8, uploadProgress 9, firstReader 10, lastReader 11,
     * uploaded 12, type 13, addTime 14. uploadProgress comes before firstReader here even though
     * its constant is declared later, so reordering this list shifts every getString index below.
     * All values are stored as text, including flags and times.
     */
    public static final String CREATE_TABLE = "create table IF NOT EXISTS " + TABLE_NAME
            + " (_id text primary key on conflict replace, "
            + FIELD_UUID + " text not null, "
            + FIELD_BOOKID + " text not null, "
            + FIELD_MAILID + " text not null, "
            + FIELD_RESOURCE_NAME + " text not null, "
            + FIELD_AUTHOR + " text, "
            + FIELD_COVER + " text not null, "
            + FIELD_PATH + " text not null, "
            + FIELD_PROGRESS + " text not null, "
            + FIELD_UPLOADPROGRESS + " text not null, "
            + FIELD_FIRSTREADER + " text not null, "
            + FIELD_LASTREADER + " text not null, "
            + FIELD_UPLOADED + " text not null, "
            + FIELD_TYPE + " text not null, "
            + FIELD_MODIFYTIME + " text not null "
            + ")";

    private SqlOpenHelper individualResourcesHelper;

    /**
     * Holds the handle from the most recent call; each method closes it before returning, so
     * between calls it refers to a closed database.
     */
    private SQLiteDatabase db;

    public void add(Context context, String uuid, String bookId, String mailId, String resourceName, String author,
                                                            String cover, String path, String progress, String uploadProgress, String first,
                                                                                                                    String last, String uploaded, String type, String modifyTime) {
        // Any handle still open from an earlier call is closed before the new writable one
        // replaces it in the shared field.
        individualResourcesHelper = new SqlOpenHelper(context);
        if (db != null && db.isOpen()) db.close();
        db = individualResourcesHelper.getWritableDatabase();

        // author is the only column without "not null", yet a null author is still stored as an
        // empty string.
        if (author == null) {
            author = "";
        }

        // 插入数据
        ContentValues values = new ContentValues();
        values.put(FIELD_UUID, uuid);
        values.put(FIELD_BOOKID, bookId);
        values.put(FIELD_MAILID, mailId);
        values.put(FIELD_RESOURCE_NAME, resourceName);
        values.put(FIELD_AUTHOR, author);
        values.put(FIELD_COVER, cover);
        values.put(FIELD_PATH, path);
        values.put(FIELD_PROGRESS, progress);
        values.put(FIELD_UPLOADPROGRESS, uploadProgress);
        values.put(FIELD_FIRSTREADER, first);
        values.put(FIELD_LASTREADER, last);
        values.put(FIELD_UPLOADED, uploaded);
        values.put(FIELD_TYPE, type);
        values.put(FIELD_MODIFYTIME, modifyTime);

        // insert returns the new row id, or -1 if it failed.
        long rowId = db.insert(TABLE_NAME, null, values);
        DebugLog.i("insert data rows =" + rowId);

        db.close();
    }

    public void delete(Context context, String uuid, String mailId) {
        individualResourcesHelper = new SqlOpenHelper(context);
        if (db != null && db.isOpen()) db.close();
        db = individualResourcesHelper.getWritableDatabase();

        // Removes every row that matches both ids. String.valueOf turns a null argument into the
        // text "null" rather than an SQL NULL, and the same holds for every query in this class.
        db.delete(TABLE_NAME, FIELD_UUID + "=? and " + FIELD_MAILID + " = ?",
                new String[]{String.valueOf(uuid), String.valueOf(mailId)});

        db.close();
    }

    /**
     * Returns one map per row for the account and type, newest addTime first. The keys for name,
     * author and readers differ from the column names (sourceName, sourceAuthor, first, last),
     * while cover, path and progress keep their column names.
     */
    public List<HashMap<String, String>> get(Context context, String mailId, String types) {
        List<HashMap<String, String>> resourcesList = new ArrayList<>();

        individualResourcesHelper = new SqlOpenHelper(context);
        if (db != null && db.isOpen()) db.close();
        db = individualResourcesHelper.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, null, FIELD_MAILID + " = ? and " +
                FIELD_TYPE + "=?", new String[]{String.valueOf(mailId), String.valueOf(types)}, null, null,
                FIELD_MODIFYTIME + " desc");

        DebugLog.i("get data rows =" + cursor.getColumnCount());

        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {
            // A cursor starts before its first row, so moveToNext has to run before the first
            // getString.
            cursor.moveToNext();

            HashMap<String, String> item = new HashMap<>();

            // column indexes follow the column order of CREATE_TABLE
            String uuid = cursor.getString(1);
            String resourceName = cursor.getString(4);
            String author = cursor.getString(5);
            String cover = cursor.getString(6);
            String path = cursor.getString(7);
            String progress = cursor.getString(8);
            // Index 9, uploadProgress, is skipped; only the reading progress is returned.
            String first = cursor.getString(10);
            String last = cursor.getString(11);

            item.put("uuid", uuid);
            item.put("sourceName", resourceName);
            item.put("sourceAuthor", author);
            item.put(FIELD_COVER, cover);
            item.put(FIELD_PATH, path);
            item.put(FIELD_PROGRESS, progress);
            item.put("first", first);
            item.put("last", last);

            resourcesList.add(item);
        }

        cursor.close();
        db.close();

        return resourcesList;
    }

    /**
     * Uses the same account and type filter as get but has no ORDER BY. It returns only the uuid
     * column, in whatever order SQLite yields.
     */
    public List<String> getUUIDList(Context context, String mailId, String types) {
        List<String> uuidList = new ArrayList<>();

        individualResourcesHelper = new SqlOpenHelper(context);
        if (db != null && db.isOpen()) db.close();
        db = individualResourcesHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_MAILID +
                                                " = ? and "
                                                + FIELD_TYPE + "=?",
                new String[]{String.valueOf(mailId), String.valueOf(types)});
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();

            uuidList.add(cursor.getString(1));
        }

        db.close();
        cursor.close();

        return uuidList;
    }

    /**
     * Existence test on the uuid and mailId pair. Any count above zero, including more than one
     * matching row, gives true.
     */
    public boolean hasUUID(Context context, String uuid, String mailId) {

        individualResourcesHelper = new SqlOpenHelper(context);
        db = individualResourcesHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_UUID + " = ? and "
                + FIELD_MAILID + " = ?", new String[]{String.valueOf(uuid), String.valueOf(mailId)});

        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return false;
        } else {
            cursor.close();
            db.close();
            return true;
        }
    }

    /**
     * Looks a row up by resourceName instead of uuid. If several rows share the name, only the
     * first row the cursor yields is read.
     */
    public Map<String, String> getIndividualResourceInfo(Context context, String mailId, String resourceName) {
        Map<String, String> map = new HashMap<>();

        individualResourcesHelper = new SqlOpenHelper(context);
        db = individualResourcesHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_MAILID + " = ?" +
                        " and " + FIELD_RESOURCE_NAME + "=?",
                new String[]{String.valueOf(mailId), String.valueOf(resourceName)});

        // moveToNext runs before the count check; on an empty result it just returns false and the
        // map stays empty.
        cursor.moveToNext();

        if (cursor.getCount() != 0) {
            String uuid = cursor.getString(1);
            String cover = cursor.getString(6);
            String author = cursor.getString(5);
            // Index 13 is the type column, and it is returned under its own column name here.
            String type = cursor.getString(13);

            if (author == null) {
                author = "";
            }

            map.put(FIELD_UUID, uuid);
            map.put(FIELD_TYPE, type);
            map.put(FIELD_COVER, cover);
            map.put(FIELD_AUTHOR, author);
        }

        cursor.close();
        db.close();

        return map;
    }


    public Map<String, String> getResourceInfo(Context context, String uuid, String mailId) {
        Map<String, String> map = new HashMap<>();

        individualResourcesHelper = new SqlOpenHelper(context);
        db = individualResourcesHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_UUID + " = ? and " +
                FIELD_MAILID + " =?", new String[]{String.valueOf(uuid), String.valueOf(mailId)});

        cursor.moveToNext();

        if (cursor.getCount() != 0) {
            String author = cursor.getString(5);
            String cover = cursor.getString(6);
            String path = cursor.getString(7);
            String resourceName = cursor.getString(4);
            String resourceType = cursor.getString(13);
            String uploadProgress = cursor.getString(9);

            // A null value is replaced by the default string shown, so callers always get a value
            // in the same pipe-separated form.
            if (uploadProgress == null) {
                uploadProgress = "0|0|0%";
            }

            map.put(FIELD_AUTHOR, author);
            map.put(FIELD_COVER, cover);
            map.put(FIELD_PATH, path);
            map.put(FIELD_RESOURCE_NAME, resourceName);
            // The type goes under the key "resourceType", not the column name "type" that
            // getIndividualResourceInfo uses.
            map.put("resourceType", resourceType);
            map.put(FIELD_UPLOADPROGRESS, uploadProgress);
        }

        cursor.close();
        db.close();

        return map;
    }

    /**
     * Returns a map rather than a boolean: the stored uploaded flag text and the file path, or an
     * empty map when no row matches.
     */
    public Map<String, String> isUploaded(Context context, String uuid, String mailId) {
        Map<String, String> map = new HashMap<>();

        individualResourcesHelper = new SqlOpenHelper(context);
        db = individualResourcesHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_MAILID + " = ? and " +
                FIELD_UUID + "=?", new String[]{String.valueOf(mailId), String.valueOf(uuid)});
        cursor.moveToNext();

        if (cursor.getCount() != 0) {
            String uploaded = cursor.getString(12);
            String path = cursor.getString(7);

            map.put(FIELD_UPLOADED, uploaded);
            map.put(FIELD_PATH, path);
        }

        cursor.close();
        db.close();

        return map;
    }

    /**
     * The arguments come in the order mailId then uuid, the reverse of delete, update and most
     * readers. Swapping them matches no row and changes nothing.
     */
    public void setUpload(Context context, String mailId, String uuid) {
        individualResourcesHelper = new SqlOpenHelper(context);

        db = individualResourcesHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(FIELD_UPLOADED, "1");
        db.update(TABLE_NAME, values, FIELD_MAILID + "=? and " +
                FIELD_UUID + "=?", new String[]{String.valueOf(mailId), String.valueOf(uuid)});

        db.close();
    }

    /**
     * Rewrites the reading progress, the upload progress and the last reader, and leaves
     * firstReader unchanged. The seven-argument overload also rewrites firstReader.
     */
    public void update(Context context, String uuid, String mailId, String progress, String uploadProgress, String last) {
        individualResourcesHelper = new SqlOpenHelper(context);
        db = individualResourcesHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FIELD_PROGRESS, progress);
        values.put(FIELD_UPLOADPROGRESS, uploadProgress);
        values.put(FIELD_LASTREADER, last);
        db.update(TABLE_NAME, values, FIELD_UUID + "=? and " + FIELD_MAILID + "=?",
                new String[]{String.valueOf(uuid), String.valueOf(mailId)});

        db.close();
    }

    public void updateLastModify(Context context, String uuid, String mailId) {
        individualResourcesHelper = new SqlOpenHelper(context);
        db = individualResourcesHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Puts a long, so the column gets the epoch milliseconds of this call, and get then lists
        // this row ahead of older ones.
        values.put(FIELD_MODIFYTIME, System.currentTimeMillis());

        db.update(TABLE_NAME, values, FIELD_UUID + "=? and " + FIELD_MAILID + "=?",
                new String[]{String.valueOf(uuid), String.valueOf(mailId)});

        db.close();
    }

    public void update(Context context, String uuid, String mailId, String progress, String uploadProgress,
            String firstReader, String lastReader) {
        individualResourcesHelper = new SqlOpenHelper(context);
        db = individualResourcesHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FIELD_PROGRESS, progress);
        values.put(FIELD_UPLOADPROGRESS, uploadProgress);
        values.put(FIELD_FIRSTREADER, firstReader);
        values.put(FIELD_LASTREADER, lastReader);

        db.update(TABLE_NAME, values, FIELD_UUID + "=? and " + FIELD_MAILID + "=?",
                new String[]{String.valueOf(uuid), String.valueOf(mailId)});

        db.close();
    }

    public Map<String, String> getReadMetaData(Context context, String uuid, String mailId) {
        Map<String, String> map = new HashMap<>();

        individualResourcesHelper = new SqlOpenHelper(context);
        db = individualResourcesHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_MAILID + " = ? and " +
                FIELD_UUID + "=?", new String[]{String.valueOf(mailId), String.valueOf(uuid)});

        cursor.moveToNext();

        if (cursor.getCount() != 0) {
            // Positions 9, 10 and 11 are uploadProgress, firstReader and lastReader.
            String uploadProgress = cursor.getString(9);
            String firstReader = cursor.getString(10);
            String lastReader = cursor.getString(11);

            map.put(FIELD_UPLOADPROGRESS, uploadProgress);
            map.put(FIELD_FIRSTREADER, firstReader);
            map.put(FIELD_LASTREADER, lastReader);
        }

        cursor.close();
        db.close();

        return map;
    }

    /**
     * Returns the uuids (index 1) of the account's rows of one type whose uploaded text is exactly
     * '0'. Rows marked "1" by setUpload, or holding any other text, are left out.
     */
    public List<String> getNOBackupResourceId(Context context, String mailId, String resType) {
        List<String> idList = new ArrayList<>();

        individualResourcesHelper = new SqlOpenHelper(context);
        db = individualResourcesHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_MAILID + " = ? and "
                + FIELD_TYPE + "=? and " + FIELD_UPLOADED + "='0'",
                new String[]{String.valueOf(mailId), String.valueOf(resType)});

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();

            idList.add(cursor.getString(1));
        }

        cursor.close();
        db.close();

        return idList;
    }

    /**
     * Bulk delete of every row the account has of the given type, whatever its uuid.
     */
    public void deleSpecificUserResource(Context context, String mailId, String type) {
        individualResourcesHelper = new SqlOpenHelper(context);
        db = individualResourcesHelper.getWritableDatabase();

        db.delete(TABLE_NAME, FIELD_TYPE + "=? and " + FIELD_MAILID + " = ?",
                new String[]{String.valueOf(type), String.valueOf(mailId)});
        db.close();
    }

    public String getBookId(Context context, String uuid, String mailId) {
        String bookId = "";

        individualResourcesHelper = new SqlOpenHelper(context);
        db = individualResourcesHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_MAILID + " = ? and " +
                FIELD_UUID + "=?", new String[]{String.valueOf(mailId), String.valueOf(uuid)});

        cursor.moveToNext();

        if (cursor.getCount() != 0) {
            // Index 2 is bookId. If no row matches, the method returns the empty string it started
            // with.
            bookId = cursor.getString(2);
        }

        cursor.close();
        db.close();

        return bookId;
    }
}
