/*
 * Keeps like (endorse) records for each owning mail ID in an SQLite table whose schema is given by
 * the column-name constants and CREATE_TABLE. Every method builds a new SqlOpenHelper, stores the
 * database it returns in the shared db field, runs one query or change, and closes it before
 * returning. Rows are usually picked by owner mail ID together with a like ID or a resource uuid.
 * Readers copy columns out by position, so the index numbers used throughout follow CREATE_TABLE's
 * order: 0 _ID, 1 endorseId, 2 mailId, up to 14 type. getScopeEndorse selects rows lying between
 * two (paragraph, sequence) positions.
 */
package com.mobile.chopstick.portal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.mobile.chopstick.portal.adapter.EndorseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 点赞信息数据库管理表
 */
public class EndorsesTable implements BaseColumns {

	/*
	 * 定义表名唯一值
	 */
	public static final String TABLE_NAME = "endorses";

	/*
	 * 点赞编号
	 */
	public static final String FIELD_ENDORSEID = "endorseId";
	/*
	 * 所属用户的邮箱
	 */
	public static final String FIELD_MAILID = "mailId";
	/*
	 * 发表Endorse的用户的邮箱
	 */
	public static final String FIELD_ENDORSE_MAILID = "endorseMailId";
	/*
	 * 发表Endorse的用户
	 */
	public static final String FIELD_USERNAME = "userName";
	/*
	 * 点赞用户头像链接
	 */
	public static final String FIELD_HEADURL = "headUrl";
	/*
	 * 文件唯一编号
	 */
	public static final String FIELD_UUID = "uuid";
	/*
	 * 文件名称
	 */
	public static final String FIELD_RESOURCENAME = "resourceName";
	/*
	 * 文件内容
	 */
	public static final String FIELD_TXT = "txt";
	/*
	 * 点赞内容
	 */
	public static final String FIELD_ENDORSE = "endorse";
	/*
	 * 点赞创建时间
	 */
	public static final String FIELD_ENDORSE_TIME = "endorseTime";
	/*
	 * 点赞comment评论数量
	 */
	public static final String FIELD_COMMENTNUM = "commentNum";
	/*
	 * 段落信息
	 */
	public static final String FIELD_PARAGRAPH = "paragraph";
	/*
	 * 序列号
	 */
	public static final String FIELD_SEQUENCE = "sequence";
	/*
	 * 区分Endorse点赞和comment评论点赞
	 */
	public static final String FIELD_TYPE = "type";

	// 创建储存点赞信息的表
	public static final String CREATE_TABLE = "create table IF NOT EXISTS " + TABLE_NAME + " (" + 
			_ID + " text primary key on conflict replace, " + 
			FIELD_ENDORSEID + " text not null, " + 
			FIELD_MAILID + " text not null, " + 
			FIELD_ENDORSE_MAILID + " text not null, " + 
			FIELD_USERNAME + " text not null, " + 
			FIELD_HEADURL + " text not null, " + 
			FIELD_UUID + " text not null, " + 
			FIELD_RESOURCENAME + " text not null, " + 
			FIELD_TXT + " text not null, " + 
			FIELD_ENDORSE + " text not null, " + 
			FIELD_ENDORSE_TIME + " text not null, " + 
			FIELD_COMMENTNUM + " text not null, " + 
			FIELD_PARAGRAPH + " integer not null, " + 
			FIELD_SEQUENCE + " integer not null, " + 
			FIELD_TYPE + " text not null " + ")";

	/**
	 * Reassigned by every method, so these fields only ever hold the helper and handle of the
	 * latest call.
	 */
	private SQLiteDatabase db;
	private SqlOpenHelper endorsesHelper;

	/**
	 * @描述: 添加一条点赞信息 
	 * @param context
	 * @param mEndorseId 点赞编号
	 * @param mMailID 邮箱
	 * @param mEndorseMailID 点赞用户邮箱
	 * @param mUserName 用户名
	 * @param mHeadUrl 用户头像链接
	 * @param mUUID 点赞文件唯一值
	 * @param mResourceName 点赞文件名称
	 * @param mTxt 点赞内容
	 * @param mEndorse 点赞文字
	 * @param mEndorseTime 点赞时间
	 * @param mCommentNum 文件评论数量
	 * @param mParagraph 段落
	 * @param mSequence 序列
	 * @param mType endorse点赞或者comment点赞
	 */
	public void add(Context context, String mEndorseId, String mMailID, String mEndorseMailID, String mUserName, String mHeadUrl, String mUUID, String mResourceName,
			String mTxt, String mEndorse, String mEndorseTime, String mCommentNum, int mParagraph, int mSequence, String mType) {
		// Every column except _ID is filled, and each is declared not null. A null string argument
		// therefore makes insert reject the row and return -1, and this method returns normally
		// either way.
		endorsesHelper = new SqlOpenHelper(context);
		db = endorsesHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FIELD_ENDORSEID, mEndorseId);
		values.put(FIELD_MAILID, mMailID);
		values.put(FIELD_ENDORSE_MAILID, mEndorseMailID);
		values.put(FIELD_USERNAME, mUserName);
		values.put(FIELD_HEADURL, mHeadUrl);
		values.put(FIELD_UUID, mUUID);
		values.put(FIELD_RESOURCENAME, mResourceName);
		values.put(FIELD_TXT, mTxt);
		values.put(FIELD_ENDORSE, mEndorse);
		values.put(FIELD_ENDORSE_TIME, mEndorseTime);
		values.put(FIELD_COMMENTNUM, mCommentNum);
		values.put(FIELD_PARAGRAPH, mParagraph);
		values.put(FIELD_SEQUENCE, mSequence);
		values.put(FIELD_TYPE, mType);
		db.insert(TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * @描述: 删除特定的点赞信息 
	 * @param context
	 * @param mMailID 所需邮箱
	 * @param mEndorseId 所需点赞id
	 */
	public void deleteSpecificEndorse(Context context, String mMailID, String mEndorseId) {
		endorsesHelper = new SqlOpenHelper(context);
		db = endorsesHelper.getWritableDatabase();
		// Removes every row of this owner with that like ID; nothing happens if none match.
		db.delete(TABLE_NAME, FIELD_ENDORSEID + "=? and " + FIELD_MAILID + "=?", new String[] { String.valueOf(mEndorseId), String.valueOf(mMailID) });
		db.close();
	}

	/**
	 * @描述: 删除特定资源下的点赞信息 
	 * @param context
	 * @param mMailID
	 * @param mUUID
	 */
	public void deleteSpecificResourceEndorses(Context context, String mMailID, String mUUID) {
		endorsesHelper = new SqlOpenHelper(context);
		db = endorsesHelper.getWritableDatabase();
		// Removes all likes of this owner that are attached to one resource uuid.
		db.delete(TABLE_NAME, FIELD_UUID + "=? and " + FIELD_MAILID + "=?", new String[] { String.valueOf(mUUID), String.valueOf(mMailID) });
		db.close();
	}

	/**
	 * @描述: 返回该用户的点赞数量 
	 * @param context
	 * @param mMailID 所需邮箱
	 * @param mUUID 所需资源点赞
	 * @return
	 */
	public int size(Context context, String mMailID, String mUUID) {
		endorsesHelper = new SqlOpenHelper(context);
		if (db != null && db.isOpen() == false) {
			db.close();
		}
		db = endorsesHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_MAILID + " = ? and " + FIELD_UUID
				+ " = ?", new String[] { String.valueOf(mMailID), String.valueOf(mUUID) });
		// The row count is read before the cursor is closed. It is the number of this owner's
		// likes on one resource, for example 0 when none are stored.
		int back = cursor.getCount();
		db.close();
		cursor.close();
		return back;
	}

	/**
	 * @描述: 检查本地是否包含指定点赞id 
	 * @param context
	 * @param mEndorseId
	 * @param mMailID
	 * @return boolean
	 */
	public boolean hasEndorseId(Context context, String mEndorseId, String mMailID) {
		endorsesHelper = new SqlOpenHelper(context);
		db = endorsesHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + FIELD_ENDORSEID + " = ? and " + FIELD_MAILID
				+ " = ?", new String[] { String.valueOf(mEndorseId), String.valueOf(mMailID) });
		// Any match, including more than one row, gives true; only an empty result gives false.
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
	 * @描述: 获取选定范围内的点赞信息 
	 * @param context
	 * @param mMailID 所需邮箱
	 * @param mUUID 文件id
	 * @param mFirstParagraph 开始的段落
	 * @param mFirstSequence 开始的序列
	 * @param mLastParagraph 结束的段落
	 * @param mLastSequence 结束的序列
	 * @return List<HashMap<String, String>> 点赞信息列表
	 */
	public List<HashMap<String, String>> getScopeEndorse(Context context, String mMailID, String mUUID, int mFirstParagraph, int mFirstSequence,
			int mLastParagraph, int mLastSequence) {
		// Stays empty when nothing lies in the range, including when the first position comes
		// after the last.
		List<HashMap<String, String>> back = new ArrayList<HashMap<String, String>>();
		endorsesHelper = new SqlOpenHelper(context);
		db = endorsesHelper.getReadableDatabase();
		// The range is compared as (paragraph, sequence) pairs: a row is at or after the first pair
		// and at or before the last one. Example: first (2,5), last (4,1) takes paragraph 2 from
		// sequence 5, all of paragraph 3, and paragraph 4 up to sequence 1; first (3,4), last
		// (3,6) takes paragraph 3 from sequence 4 to 6. Rows with empty txt are skipped.
		String sqlString = "SELECT * FROM " + TABLE_NAME + " where " + FIELD_MAILID + " = ? and " + FIELD_TXT + " != '' and "
				+ FIELD_UUID + "=? and (" + FIELD_PARAGRAPH + " > ? or (" + FIELD_PARAGRAPH + " = ? and " + FIELD_SEQUENCE
				+ " >= ?)) and (" + FIELD_PARAGRAPH + " < ? or (" + FIELD_PARAGRAPH + " = ? and " + FIELD_SEQUENCE + " <= ?))";
		// Arguments follow the placeholders in order: owner, uuid, the first paragraph twice with
		// the first sequence, then the last paragraph twice with the last sequence.
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(mMailID), String.valueOf(mUUID),
				String.valueOf(mFirstParagraph), String.valueOf(mFirstParagraph), String.valueOf(mFirstSequence),
				String.valueOf(mLastParagraph), String.valueOf(mLastParagraph), String.valueOf(mLastSequence) });
		// The cursor starts before the first row, so moveToNext at the top of each pass lands on
		// row i. Each map keeps only display fields: mailId, endorseMailId, uuid, resourceName and
		// type are left out, and paragraph and sequence become strings.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			HashMap<String, String> map = new HashMap<String, String>();
			String mEndorseId = cursor.getString(1);
			String mUserName = cursor.getString(4);
			String mHeadUrl = cursor.getString(5);
			String mTxt = cursor.getString(8);
			String mEndorse = cursor.getString(9);
			String mEndorseTime = cursor.getString(10);
			String mCommentNum = cursor.getString(11);
			int mParagraph = cursor.getInt(12);
			int mSequence = cursor.getInt(13);
			map.put(FIELD_ENDORSEID, mEndorseId);
			map.put(FIELD_USERNAME, mUserName);
			map.put(FIELD_HEADURL, mHeadUrl);
			map.put(FIELD_TXT, mTxt);
			map.put(FIELD_ENDORSE, mEndorse);
			map.put(FIELD_ENDORSE_TIME, mEndorseTime);
			map.put(FIELD_COMMENTNUM, mCommentNum);
			map.put(FIELD_PARAGRAPH, mParagraph + "");
			map.put(FIELD_SEQUENCE, mSequence + "");
			back.add(map);
		}
		cursor.close();
		db.close();
		return back;
	}

	/**
	 * @描述: 获取资源的所有Endorse列表 
	 * @param context
	 * @param mMailID 所需邮箱
	 * @param mUUID 所需资源点赞
	 * @return List<EndorseItem>
	 */
	public List<EndorseItem> getResourceEndorses(Context context, String mMailID, String mUUID) {
		List<EndorseItem> back = new ArrayList<EndorseItem>();
		endorsesHelper = new SqlOpenHelper(context);
		db = endorsesHelper.getReadableDatabase();
		// endorseTime is a text column, so DESC sorts by string comparison. That matches time
		// order only when times are stored in a form that sorts correctly as text.
		String sqlString = "SELECT * FROM " + TABLE_NAME + " where " + FIELD_UUID + " = ? and " + FIELD_MAILID + " = ?"
				+ " order by " + FIELD_ENDORSE_TIME + " DESC";
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(mUUID), String.valueOf(mMailID) });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			String mEndorseId = cursor.getString(1);
			String mEndorseMailId = cursor.getString(3);
			String mUserName = cursor.getString(4);
			String mHeadUrl = cursor.getString(5);
			String mResourceName = cursor.getString(7);
			String mTxt = cursor.getString(8);
			String mEndorse = cursor.getString(9);
			String mEndorseTime = cursor.getString(10);
			String mCommentNum = cursor.getString(11);
			int mParagraph = cursor.getInt(12);
			int mSequence = cursor.getInt(13);
			// The uuid passed in is reused rather than read from column 6, and paragraph and
			// sequence are passed as strings.
			EndorseItem endorseItem = new EndorseItem(context, mEndorseId, mUUID, mResourceName, mUserName, mEndorseMailId, mHeadUrl, mTxt, mParagraph + "", mSequence
					+ "", mEndorse, mEndorseTime, mCommentNum);
			back.add(endorseItem);
		}
		cursor.close();
		db.close();
		return back;
	}

	/**
	 * @描述: 获取指定点赞编号的点赞信息 
	 * @param context
	 * @param mEndorseId
	 * @return EndorseItem
	 */
	public EndorseItem getEndorse(Context context, String mEndorseId) {
		// This empty EndorseItem from the no-argument constructor is what the caller gets when no
		// row matches.
		EndorseItem endorseItem = new EndorseItem();
		endorsesHelper = new SqlOpenHelper(context);
		db = endorsesHelper.getReadableDatabase();
		// Matches on endorseId alone, without the owner mail ID, and only the first matching row
		// is read.
		String sqlString = "SELECT * FROM " + TABLE_NAME + " where " + FIELD_ENDORSEID + " = ?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(mEndorseId) });
		// moveToNext runs before the count check; on an empty cursor it returns false and the
		// branch below is skipped.
		cursor.moveToNext();
		if (cursor.getCount() != 0) {
			String mEndorseMailId = cursor.getString(3);
			String mUserName = cursor.getString(4);
			String mHeadUrl = cursor.getString(5);
			String mUUID = cursor.getString(6);
			String mResourceName = cursor.getString(7);
			String mTxt = cursor.getString(8);
			String mEndorse = cursor.getString(9);
			String mEndorseTime = cursor.getString(10);
			String mCommentNum = cursor.getString(11);
			int mParagraph = cursor.getInt(12);
			int mSequence = cursor.getInt(13);
			endorseItem = new EndorseItem(context, mEndorseId, mUUID, mResourceName, mUserName, mEndorseMailId, mHeadUrl, mTxt, mParagraph + "", mSequence
					+ "", mEndorse, mEndorseTime, mCommentNum);
		}
		cursor.close();
		db.close();
		return endorseItem;
	}

	/**
	 * @描述: 返回一条Endorses点赞相关的信息map 
	 * @param context
	 * @param mEndorseId 点赞编号
	 * @return Map<String, String>
	 */
	public Map<String, String> getUploadEndorsesInfo(Context context, String mEndorseId) {
		// Stays empty when no row has this like ID. Otherwise it gets the first match's fields,
		// including type, which the other readers skip.
		Map<String, String> back = new HashMap<String, String>();
		endorsesHelper = new SqlOpenHelper(context);
		db = endorsesHelper.getReadableDatabase();
		String sqlString = "SELECT * FROM " + TABLE_NAME + " where " + FIELD_ENDORSEID + " = ?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(mEndorseId) });
		cursor.moveToNext();
		if (cursor.getCount() != 0) {
			String mUUID = cursor.getString(6);
			String mResourceName = cursor.getString(7);
			String mTxt = cursor.getString(8);
			String mEndorse = cursor.getString(9);
			int mParagraph = cursor.getInt(12);
			int mSequence = cursor.getInt(13);
			String mType = cursor.getString(14);
			back.put(FIELD_UUID, mUUID);
			back.put(FIELD_RESOURCENAME, mResourceName);
			back.put(FIELD_TXT, mTxt);
			back.put(FIELD_ENDORSE, mEndorse);
			back.put(FIELD_PARAGRAPH, mParagraph + "");
			back.put(FIELD_SEQUENCE, mSequence + "");
			back.put(FIELD_TYPE, mType);
		}
		cursor.close();
		db.close();
		return back;
	}

	/**
	 * @描述: 更新Endorse评论数量 
	 * @param context
	 * @param mEndorseId
	 * @param mCommentNumber
	 */
	public void updateCommentNumber(Context context, String mEndorseId, String mCommentNumber) {
		endorsesHelper = new SqlOpenHelper(context);
		db = endorsesHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Every row with this like ID gets the new count, whichever owner it belongs to. endorseId
		// is written back with its own value, and commentNum is stored as text.
		values.put(FIELD_ENDORSEID, mEndorseId);
		values.put(FIELD_COMMENTNUM, mCommentNumber);
		db.update(TABLE_NAME, values, FIELD_ENDORSEID + "=?", new String[] { String.valueOf(mEndorseId) });
		db.close();
	}

	/**
	 * @描述: 更新Endorse评论数量 并+1
	 * @param context
	 * @param mEndorseId
	 */
	public void autoUpdateCommentNumber(Context context, String mEndorseId) {
		// Read-then-write increment. For example, a stored commentNum of "3" is read, parsed,
		// raised by one and written back as "4" to every row with this like ID.
		endorsesHelper = new SqlOpenHelper(context);
		db = endorsesHelper.getReadableDatabase();
		String sqlString = "SELECT * FROM " + TABLE_NAME + " where " + FIELD_ENDORSEID + " = ?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(mEndorseId) });
		cursor.moveToNext();
		if (cursor.getCount() != 0) {
			String mCommentNumber = cursor.getString(11);
			// Integer.valueOf throws NumberFormatException unless the stored count is a decimal
			// integer, so commentNum must hold digits only.
			mCommentNumber = (Integer.valueOf(mCommentNumber) + 1) + "";
			// The read handle and cursor are closed before a writable handle is opened from the
			// same helper.
			cursor.close();
			db.close();
			db = endorsesHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(FIELD_ENDORSEID, mEndorseId);
			values.put(FIELD_COMMENTNUM, mCommentNumber);
			db.update(TABLE_NAME, values, FIELD_ENDORSEID + "=?", new String[] { String.valueOf(mEndorseId) });
			db.close();
		} else {
			// No row has this like ID, so nothing is written and both resources are simply
			// released.
			cursor.close();
			db.close();
		}
	}
}
