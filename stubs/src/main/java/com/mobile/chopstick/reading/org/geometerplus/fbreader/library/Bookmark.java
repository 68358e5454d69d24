package com.mobile.chopstick.reading.org.geometerplus.fbreader.library;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * Stand-in for the reader engine's bookmark: a position in a book with the text found there,
 * kept in the books database by save().
 */
public final class Bookmark extends ZLTextPosition {
	private long myId;
	public final long BookId;
	private final String myText;
	private final long myCreationTime;

	public Bookmark(long id, long bookId, String text, int paragraphIndex, int elementIndex, long creationTime) {
		super(paragraphIndex, elementIndex, 0);
		myId = id;
		BookId = bookId;
		myText = text;
		myCreationTime = creationTime;
	}

	public long getId() {
		return myId;
	}

	public String getText() {
		return myText;
	}

	public long getCreationTime() {
		return myCreationTime;
	}

	public void save() {
		final BooksDatabase database = BooksDatabase.Instance();
		if (database != null) {
			myId = database.saveBookmark(this);
		}
	}

	public void delete() {
		final BooksDatabase database = BooksDatabase.Instance();
		if (database != null && myId != -1) {
			database.deleteBookmark(myId);
			myId = -1;
		}
	}
}
