/*
 * Keeps a per-account list of search strings in the table "searchText" and skips a string the
 * account already has. add calls hasText first, and each of the three methods builds its own
 * SqlOpenHelper and closes its handle before returning. The duplicate check and the insert
 * therefore run on separate connections, one after the other.
 */
package com.mobile.chopstick.portal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class SearchTextTable implements BaseColumns {
    public static final String TABLE_NAME = "searchText";

    public static final String FIELD_MAILID = "mailId";

    public static final String FIELD_TEXT = "text";

    /**
     * Column positions are _id 0, mailId 1 and text 2; getAllText reads index 2.
     */
    public static final String CREATE_TABLE = "create table IF NOT EXISTS " + TABLE_NAME
            + " (_id text primary key on conflict replace, "
            + FIELD_MAILID + " text not null, "
            + FIELD_TEXT + " text not null )";

    private SqlOpenHelper searchTextHelper;

    private SQLiteDatabase db;

    public void add(Context context, String mailId, String text) {

        // The duplicate check is per account, so the same text under another mailId is still
        // inserted.
        if (!hasText(context, mailId, text)) {
            searchTextHelper = new SqlOpenHelper(context);
            db = searchTextHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(FIELD_MAILID, mailId);
            values.put(FIELD_TEXT, text);

            db.insert(TABLE_NAME, null, values);

            db.close();
        }
    }

    public List<String> getAllText(Context context, String mailId) {
        List<String> textList = new ArrayList<>();

        searchTextHelper = new SqlOpenHelper(context);
        db = searchTextHelper.getReadableDatabase();
        // There is no ORDER BY, so texts come back in whatever order SQLite returns them.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_MAILID + " = ?",
                new String[]{String.valueOf(mailId)});

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();

            String text = cursor.getString(2);

            textList.add(text);
        }

        cursor.close();

        db.close();

        return textList;
    }

    public boolean hasText(Context context, String mailId, String text) {
        searchTextHelper = new SqlOpenHelper(context);
        db = searchTextHelper.getReadableDatabase();
        // An exact comparison with "=", so texts that differ only in spacing count as different
        // entries.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_TEXT + " = ? " +
                "and " + FIELD_MAILID + " = ?", new String[]{String.valueOf(text), String.valueOf(mailId)});

        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return false;
        }

        cursor.close();
        db.close();

        return true;
    }

}
