package com.mobile.chopstick.reading.org.geometerplus.fbreader.library;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.ZLTextPosition;

import java.util.List;

/**
 * Stand-in for the reader engine's books database: book ids by file, the book list, the
 * position each book was left at, and bookmarks.
 */
public abstract class BooksDatabase {
	private static BooksDatabase ourInstance;

	public static BooksDatabase Instance() {
		return ourInstance;
	}

	protected BooksDatabase() {
		ourInstance = this;
	}

	/** The stable id of the book file at path, recorded with its title on first sight. */
	protected abstract long getOrCreateBookId(String path, String title);

	protected abstract void addToBookList(long bookId);

	public abstract boolean isInBookList(long bookId);

	public abstract void storePosition(long bookId, long paragraphIndex, long elementIndex);

	/** The position stored for the book, or null. */
	public abstract ZLTextPosition getStoredPosition(long bookId);

	protected abstract long saveBookmark(Bookmark bookmark);

	protected abstract void deleteBookmark(long bookmarkId);

	public abstract List<Bookmark> loadBookmarks(long bookId);
}
