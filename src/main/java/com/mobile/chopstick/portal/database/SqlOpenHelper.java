/*
 * Opens the local "chopstick" SQLite database at schema version 1 and, when the file is first
 * created, builds five tables: endorses, individual, waitUploadEndorse, searchText and users. The
 * waitUploadEndorse and users schemas come from the CREATE_TABLE constants of their table classes.
 * Those classes open a fresh helper for each read or write.
 */
package com.mobile.chopstick.portal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlOpenHelper extends SQLiteOpenHelper {

	private static String DATABASE_NAME = "chopstick";
	
	/**
	 * Package-private, so only classes in this database package can construct it. The null cursor
	 * factory gives default cursors.
	 */
	SqlOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	/**
	 * Runs only when the database file doesn't exist yet. Every table declares _id as a text
	 * primary key, and a conflicting insert replaces the old row.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// create the endorses table
		db.execSQL("create table IF NOT EXISTS endorses (_id text primary key on conflict replace, endorseId text not null, mailId text not null, endorseMailId text not null, userName text not null, headUrl text not null, uuid text not null, resourceName text not null, txt text not null, endorse text not null, endorseTime text not null, commentNum text not null, paragraph integer not null, sequence integer not null, type text not null )");
		// create the individual table
		db.execSQL("create table IF NOT EXISTS individual (_id text primary key on conflict replace, uuid text not null, bookId text not null, mailId text not null, resourceName text not null, author text, cover text not null, path text not null, progress text not null, uploadProgress text not null, firstReader text not null, lastReader text not null, uploaded text not null, type text not null, addTime text not null )");
		// create the waitUploadEndorse table
		db.execSQL(WaitUploadEndorseTable.CREATE_TABLE);
		// create the searchText table
		db.execSQL("create table IF NOT EXISTS searchText (_id text primary key on conflict replace, mailId text not null, text text not null )");
		// create the users table
		db.execSQL(UserTable.CREATE_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	

}
