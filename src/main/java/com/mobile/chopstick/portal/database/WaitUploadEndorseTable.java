/*
 * Keeps endorse records waiting to be uploaded, each with an endorseId, the owning mailId, a mails
 * string and an isShared flag. add inserts a row, getWaitEndorse returns one user's pending rows
 * as maps keyed by the FIELD_ names, and deleteSpecific removes rows by endorseId. Each method
 * opens its own SqlOpenHelper and closes the database before returning, reusing the helper and db
 * fields only within one call.
 */
package com.mobile.chopstick.portal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class  WaitUploadEndorseTable implements BaseColumns {
	
	
	/**
	 * Table Metadata - Table Name
	 * */
	public static final String TABLE_NAME = "waitUploadEndorse";
	
	/**
	 * Metadata - Table Field Name
	 */
	
	public static final String FIELD_ENDORSEID = "endorseId";
	
	public static final String FIELD_MAILID = "mailId";
	
	public static final String FIELD_MAILS = "mails";
	
	public static final String FIELD_ISSHARED = "isShared";
	
	/**
	 * Create Table SQL
	 */
	public static final String CREATE_TABLE = "create table waitUploadEndorse ("
		+ _ID
		+ " text primary key on conflict replace, "
		+ FIELD_ENDORSEID
		+ " text not null, "
		+ FIELD_MAILID
		+ " text not null, "
		+ FIELD_MAILS
		+ " text not null, "
		+ FIELD_ISSHARED
		+ " text not null )";

	private SqlOpenHelper waitUploadEndorseHelper;
	private SQLiteDatabase db;
	
	
	
	
	/**
	 * As in UserTable.add, _ID is not supplied, and nothing stops two rows from sharing an
	 * endorseId.
	 */
	public void add(Context context, String endorseId, String mailId, String mails, String isShared)
	{
		waitUploadEndorseHelper = new SqlOpenHelper(context);
		
		db = waitUploadEndorseHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(WaitUploadEndorseTable.FIELD_ENDORSEID, endorseId);

		values.put(WaitUploadEndorseTable.FIELD_MAILID, mailId);
		values.put(WaitUploadEndorseTable.FIELD_MAILS, mails);
		values.put(WaitUploadEndorseTable.FIELD_ISSHARED, isShared);

		
		
		db.insert(WaitUploadEndorseTable.TABLE_NAME, null, values);
		db.close();
	}
	
	
	/**
	 * get all the endorses of mailId waiting for upload
	 */
	public List<HashMap<String, String>> getWaitEndorse(Context context,
			 String mailId){
		
		List<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
		
		waitUploadEndorseHelper = new SqlOpenHelper(context);
		
		db = waitUploadEndorseHelper.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT * FROM " + WaitUploadEndorseTable.TABLE_NAME+ 
				 " where " + WaitUploadEndorseTable.FIELD_MAILID+" = ?", new String[] { String.valueOf(mailId) });
		// The cursor starts before the first row, so calling moveToNext inside a loop bounded by
		// getCount visits each row once. With no matches the returned list is empty.
		for(int i = 0; i < cursor.getCount(); i++)
		{
			cursor.moveToNext();
			HashMap<String, String> map = new HashMap<String, String>();
			
			// mailId (index 2) is left out of each map because every row already matches the
			// mailId that was passed in.
			String endorseId = cursor.getString(1);
			String mails = cursor.getString(3);
			String isShared = cursor.getString(4);
			
			map.put(WaitUploadEndorseTable.FIELD_ENDORSEID, endorseId);
			map.put(WaitUploadEndorseTable.FIELD_MAILS, mails);
			map.put(WaitUploadEndorseTable.FIELD_ISSHARED, isShared);

			
			result.add(map);

		}
		cursor.close();
		db.close();
		
		return result;
	}
	
	
	/**
	 * delete the specific shared record of given endorseId
	 */
	
	public void deleteSpecific(Context context, String endorseId)

	{
		waitUploadEndorseHelper = new SqlOpenHelper(context);
		
		db = waitUploadEndorseHelper.getWritableDatabase();
		
		// Matches on endorseId alone, so rows with that endorseId are removed for every mailId. An
		// unknown endorseId deletes nothing.
		db.delete(WaitUploadEndorseTable.TABLE_NAME, WaitUploadEndorseTable.FIELD_ENDORSEID+"=?", new String[] { String.valueOf(endorseId) });
		
		db.close();
	}

	
	
	
}
