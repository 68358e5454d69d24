/*
 * Stores and looks up one rootCap string per mailId in the users table. Each method builds a new
 * SqlOpenHelper, opens the database, runs one insert, update or query, and closes it before
 * returning. The helper, db and cursor fields therefore hold handles only for the span of a single
 * call, so calls on one instance must not overlap. Lookups and updates match on mailId, not on
 * _id.
 */
package com.mobile.chopstick.portal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class UserTable implements BaseColumns{

	/**
	 * Table Metadata - Table Name
	 * */
	public static final String TABLE_NAME = "users";
	
	/**
	 * Metadata - Table Field Name
	 */
	public static final String FIELD_MAILID = "mailId";
	
	public static final String FIELD_ROOTCAP = "rootCap";
	

	
	/**
	 * Create Table SQL
	 */
	public static final String CREATE_TABLE = "create table IF NOT EXISTS users ("
		+ _ID
		+ " text primary key on conflict replace, "
		+ FIELD_MAILID
		+ " text not null, "
		+ FIELD_ROOTCAP
		+ " text not null)";
	
	
	
	private SqlOpenHelper usersHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	
	
	
	/**
	 * insert one user into Tables users
	 * need: Context
	 * **/
	public void add(Context context, String mailId, String rootCap){
		// _ID is never set, and mailId has no unique constraint, so calling add twice for one
		// mailId stores two rows. hasUser still reports true, and getrootCap reads whichever
		// matching row the cursor returns first.
		usersHelper = new SqlOpenHelper(context);
		
		db = usersHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(UserTable.FIELD_MAILID, mailId);		
		values.put(UserTable.FIELD_ROOTCAP, rootCap);		
		
		db.insert(UserTable.TABLE_NAME, null, values);
		db.close();
	}
	
	
	
	/**
	 * update one user in Tables users
	 * need: Context
	 * **/
	public void update(Context context, String mailId, String rootCap){
		usersHelper = new SqlOpenHelper(context);
		
		db = usersHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(UserTable.FIELD_MAILID, mailId);		
		values.put(UserTable.FIELD_ROOTCAP, rootCap);		
		
		// Rewrites every row with this mailId. When no row matches, nothing is inserted, so a
		// caller that needs the row to exist checks hasUser and calls add instead.
		db.update(UserTable.TABLE_NAME, values, UserTable.FIELD_MAILID+"=?", new String[] { String.valueOf(mailId) });
		db.close();
	}
	
	/**
	 * return the rootCap of mailId 
	 */
	public String getrootCap(Context context, String mailId)
	{
		// Stays empty when no row matches the mailId.
		String result = "";
		
		usersHelper = new SqlOpenHelper(context);
		db = usersHelper.getReadableDatabase();
		
		// A null column list selects all columns in table order, so index 2 is rootCap. A null
		// mailId becomes the text "null" through String.valueOf.
		cursor = db.query(UserTable.TABLE_NAME, null, UserTable.FIELD_MAILID+"=?", new String[] { String.valueOf(mailId) }, null, null, null);
		// Positions on the first match, which getString needs; when several rows match, only the
		// first is read.
		cursor.moveToFirst();
		
		if (cursor.getCount() != 0) {
			result = cursor.getString(2);
			cursor.close();
			db.close();
		}
		else
		{
			cursor.close();
			db.close();
		}
		
		return result;

	}
	
	
	/**
	 * return whether a user with mailId exists
	 */
	public boolean hasUser(Context context, String mailId)
	{
		boolean result = false;
		
		usersHelper = new SqlOpenHelper(context);
		db = usersHelper.getReadableDatabase();
		
		cursor = db.query(UserTable.TABLE_NAME, null, UserTable.FIELD_MAILID+"=?", new String[] { String.valueOf(mailId) }, null, null, null);

		if (cursor.getCount() != 0) {
			result = true;
		}
		else
		{
			result = false;
		}
		cursor.close();
		db.close();
		
		return result;

	}
	
	
}
