package com.mobile.chopstick.reading.org.geometerplus.android.fbreader.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Bookmark;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.BooksDatabase;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the reader engine's SQLite books database (file "books.db"): tables Books (id by
 * path), BookList, BookState (the position a book was left at) and Bookmarks.
 */
public final class SQLiteBooksDatabase extends BooksDatabase {
	private final SQLiteDatabase myDatabase;

	/** clientName and the flag are accepted as the callers pass them. */
	public SQLiteBooksDatabase(Context context, String clientName, boolean flag) {
		myDatabase = context.getApplicationContext()
				.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
		// Missing tables are only created, never altered; the reader engine's own database also
		// records a schema version and migrates older files, which this stub does not.
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Books(book_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " file_path TEXT UNIQUE NOT NULL, title TEXT)");
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookList(book_id INTEGER PRIMARY KEY)");
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookState(book_id INTEGER PRIMARY KEY,"
				+ " paragraph INTEGER NOT NULL, word INTEGER NOT NULL)");
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks(bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " book_id INTEGER NOT NULL, bookmark_text TEXT, creation_time INTEGER,"
				+ " paragraph INTEGER NOT NULL, word INTEGER NOT NULL)");
	}

	@Override
	protected synchronized long getOrCreateBookId(String path, String title) {
		final Cursor cursor = myDatabase.rawQuery(
				"SELECT book_id FROM Books WHERE file_path = ?", new String[] { path });
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		final ContentValues values = new ContentValues();
		values.put("file_path", path);
		values.put("title", title);
		return myDatabase.insert("Books", null, values);
	}

	@Override
	protected void addToBookList(long bookId) {
		myDatabase.execSQL("INSERT OR IGNORE INTO BookList(book_id) VALUES (?)", new Object[] { bookId });
	}

	@Override
	public boolean isInBookList(long bookId) {
		final Cursor cursor = myDatabase.rawQuery("SELECT 1 FROM BookList WHERE book_id = ?",
				new String[] { String.valueOf(bookId) });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	@Override
	public void storePosition(long bookId, long paragraphIndex, long elementIndex) {
		myDatabase.execSQL("INSERT OR REPLACE INTO BookState(book_id, paragraph, word) VALUES (?, ?, ?)",
				new Object[] { bookId, paragraphIndex, elementIndex });
	}

	@Override
	public ZLTextPosition getStoredPosition(long bookId) {
		final Cursor cursor = myDatabase.rawQuery(
				"SELECT paragraph, word FROM BookState WHERE book_id = ?",
				new String[] { String.valueOf(bookId) });
		try {
			return cursor.moveToFirst()
					? new ZLTextPosition(cursor.getInt(0), cursor.getInt(1), 0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	protected long saveBookmark(Bookmark bookmark) {
		final ContentValues values = new ContentValues();
		values.put("book_id", bookmark.BookId);
		values.put("bookmark_text", bookmark.getText());
		values.put("creation_time", bookmark.getCreationTime());
		values.put("paragraph", bookmark.getParagraphIndex());
		values.put("word", bookmark.getElementIndex());
		if (bookmark.getId() == -1) {
			return myDatabase.insert("Bookmarks", null, values);
		}
		myDatabase.update("Bookmarks", values, "bookmark_id = ?",
				new String[] { String.valueOf(bookmark.getId()) });
		return bookmark.getId();
	}

	@Override
	protected void deleteBookmark(long bookmarkId) {
		myDatabase.delete("Bookmarks", "bookmark_id = ?", new String[] { String.valueOf(bookmarkId) });
	}

	@Override
	public List<Bookmark> loadBookmarks(long bookId) {
		final List<Bookmark> list = new ArrayList<Bookmark>();
		final Cursor cursor = myDatabase.rawQuery("SELECT bookmark_id, bookmark_text, paragraph, word,"
				+ " creation_time FROM Bookmarks WHERE book_id = ? ORDER BY creation_time",
				new String[] { String.valueOf(bookId) });
		try {
			while (cursor.moveToNext()) {
				list.add(new Bookmark(cursor.getLong(0), bookId, cursor.getString(1),
						cursor.getInt(2), cursor.getInt(3), cursor.getLong(4)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
