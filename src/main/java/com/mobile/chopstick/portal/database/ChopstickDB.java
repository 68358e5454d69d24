/*
 * Stores Footsie records for each user mail ID in a private SQLite database file that holds a
 * single Footsie table. getInstance hands out one shared object, and its constructor creates the
 * table. Each public method then opens the database itself, runs its query or write, and closes it
 * before returning. insertFootsieData and updateFootsieReaded first call getFootsie to check for a
 * row with the same footsieID and userMailID, so that pair acts as the record's key. buildFootsie
 * turns the current cursor row into a Footsie by column position, so it depends on the column
 * order in the CREATE TABLE statement.
 */
package com.mobile.chopstick.portal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobile.chopstick.portal.adapter.Footsie;

import java.util.ArrayList;
import java.util.List;

/**
 * Chopstick数据库的入口工具
 */
public class ChopstickDB {

    private static final String DATABASE_NAME = "jhtc.db";
    private static final String FOOTSIE_TABLE_NAME = "Footsie";
    /**
     * Shared instance, created on the first getInstance call with the context given then; nothing
     * in this class resets it.
     */
    private static ChopstickDB chopstickDB;
    private Context ctx;

    /**
     * 单例模式
     * @param context
     * @return
     */
    public static ChopstickDB getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing object and ignore
        // their argument.
        if (chopstickDB == null) {
            chopstickDB = new ChopstickDB(context);
        }
        return chopstickDB;
    }

    /**
     * 构造方法
     * @param ctx
     */
    private ChopstickDB(Context ctx) {
        this.ctx = ctx;
        SQLiteDatabase db = openDB();
        // IF NOT EXISTS leaves an existing table untouched. The readers below use column
        // positions: 0 is id, 1 is footsieID and so on up to 8, userMailID. Adding or reordering
        // columns here shifts every index.
        String sqlCreateFootsie = "CREATE TABLE IF NOT EXISTS "
                                + FOOTSIE_TABLE_NAME
                                + "(id INTEGER PRIMARY KEY,"
                                + "footsieID INTEGER,"
                                + "fromUserName TEXT,"
                                + "fromUserHeadUrl TEXT,"
                                + "formMail TEXT,"
                                + "footsieBody TEXT,"
                                + "footsieRead INTEGER,"
                                + "footsieTime TEXT,"
                                + "userMailID TEXT);";
        db.execSQL(sqlCreateFootsie);
        db.close();
    }

    /**
     * 创建SQLite数据库的操作实例, 可读可写
     * @return 数据库实例
     */
    private SQLiteDatabase openDB() {
        return ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    /**
     * 查询某条Footsie, 条件: footsieID userMailID
     * @param footsieID
     * @param userMailID
     * @return
     */
    public Footsie getFootsie(String footsieID, String userMailID) {
        Footsie footsie = null;
        SQLiteDatabase db = openDB();
        // Both values are bound as strings. Only the first matching row is turned into a Footsie,
        // and null is returned when none match.
        Cursor c = db.query(FOOTSIE_TABLE_NAME, null, " footsieID = ? and userMailID = ?", new String[] { String.valueOf(footsieID), String.valueOf(userMailID) }, null, null, null);
        if (c.moveToFirst()) {
            footsie = buildFootsie(c);
        }
        c.close();
        db.close();
        return footsie;
    }

    /**
     * Reads columns 1 to 7 of the current row, so id (0) and userMailID (8) are not carried into
     * the Footsie. The caller must already have moved the cursor onto a row.
     */
    private Footsie buildFootsie(Cursor c) {
        String footsieID = c.getString(1);
        String fromUserName = c.getString(2);
        String fromUserHeadUrl = c.getString(3);
        String formMail = c.getString(4);
        String footsieBody = c.getString(5);
        int footsieRead = c.getInt(6);
        String footsieTime = c.getString(7);
        return new Footsie(footsieID, fromUserName, fromUserHeadUrl, formMail, footsieBody, footsieTime, footsieRead);
    }

    /**
     * 保存Footsie到数据库
     * @param footsie
     * @param userMailID
     * @return
     */
    public boolean insertFootsieData(Footsie footsie, String userMailID) {
        ContentValues values = new ContentValues();
        values.put("footsieID", footsie.getFootsieID());
        values.put("fromUserName", footsie.getFromUserName());
        values.put("fromUserHeadUrl", footsie.getFromUserHeadUrl());
        values.put("formMail", footsie.getFormMail());
        values.put("footsieBody", footsie.getFootsieBody());
        values.put("footsieRead", footsie.getFootsieRead());
        values.put("footsieTime", footsie.getFootsieTime());
        values.put("userMailID", userMailID);
        SQLiteDatabase db = openDB();
        long rowId;
        // A row with the same footsieID and userMailID is updated in place rather than inserted a
        // second time.
        Footsie dbFootsie = getFootsie(footsie.getFootsieID(), userMailID);
        if (dbFootsie == null) {
            values.put("footsieID", footsie.getFootsieID());
            rowId = db.insert(FOOTSIE_TABLE_NAME, null, values);
        } else {
            rowId = db.update(FOOTSIE_TABLE_NAME, values, "footsieID = ? and userMailID = ?", new String[] { String.valueOf(footsie.getFootsieID()), String.valueOf(userMailID) });
        }
        db.close();
        // insert returns the new row id or -1, and update returns the count of changed rows, so in
        // both branches a positive value means the write took effect.
        return rowId > 0;
    }

    /**
     * 保存多个Footsie到数据库
     * @param footsieList
     * @param userMailID
     * @return
     */
    public boolean insertFootsieDatas(List<Footsie> footsieList, String userMailID) {
        // A null list gives false and an empty list gives true. Saving stops at the first item
        // that fails, and the items before it stay written.
        if (footsieList != null) {
            int listSize = footsieList.size();
            for (int i = 0; i < listSize; i++) {
                if (!insertFootsieData(footsieList.get(i), userMailID)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 更新Footsie的读状态
     * @param footsie
     * @param userMailID
     * @return
     */
    public boolean updateFootsieReaded(Footsie footsie, String userMailID) {
        Footsie dbFootsie = getFootsie(footsie.getFootsieID(), userMailID);
        // Stays -1 when no matching row exists, so the method returns false without writing
        // anything.
        int rowNum = -1;
        if (dbFootsie != null) {
            ContentValues values = new ContentValues();
            values.put("footsieID", footsie.getFootsieID());
            values.put("fromUserName", footsie.getFromUserName());
            values.put("fromUserHeadUrl", footsie.getFromUserHeadUrl());
            values.put("formMail", footsie.getFormMail());
            values.put("footsieBody", footsie.getFootsieBody());
            // Every column is rewritten from the passed Footsie, with the read flag forced to 1
            // whatever the object holds.
            values.put("footsieRead", 1);
            values.put("footsieTime", footsie.getFootsieTime());
            values.put("userMailID", userMailID);
            SQLiteDatabase db = openDB();
            rowNum = db.update(FOOTSIE_TABLE_NAME, values, " footsieID = ? and userMailID = ?", new String[] { String.valueOf(footsie.getFootsieID()), String.valueOf(userMailID) });
            db.close();
        }
        return rowNum > 0;
    }

    /**
     * 查询所有的未读Footsie
     * @param userMailID
     * @return
     */
    public List<Footsie> getAllFootsie(String userMailID) {
        List<Footsie> footsieList = new ArrayList<>();
        SQLiteDatabase db = openDB();
        // Only rows whose footsieRead is 0 are returned, highest id first. The literal '0' matches
        // the stored integer 0 because SQLite applies the column's numeric affinity to it before
        // comparing.
        Cursor c = db.query(FOOTSIE_TABLE_NAME, null, " footsieRead = '0' and userMailID = ?", new String[] { String.valueOf(userMailID) }, null, null, "id desc");
        // With no rows, moveToFirst leaves the cursor after the last row, so the loop is skipped
        // and an empty list is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Footsie footsie = buildFootsie(c);
            footsieList.add(footsie);
            c.moveToNext();
        }
        c.close();
        db.close();
        return footsieList;
    }
}
