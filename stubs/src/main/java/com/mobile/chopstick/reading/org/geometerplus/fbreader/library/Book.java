package com.mobile.chopstick.reading.org.geometerplus.fbreader.library;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.FormatPlugin;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.PluginCollection;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem.ZLFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the reader engine's book: a supported file with the metadata its format plugin
 * reads (title, falling back to the file name, authors, language) and an id from the books
 * database that stays the same for the same path.
 */
public class Book {
	public final ZLFile File;
	private long myId = -1;
	private String myTitle;
	private String myLanguage;
	private final List<Author> myAuthors = new ArrayList<Author>();

	/** The book in the file, or null when the file is not a readable book. */
	public static Book getByFile(ZLFile file) {
		if (file == null || !file.exists()) {
			return null;
		}
		final FormatPlugin plugin = PluginCollection.Instance().getPlugin(file);
		if (plugin == null) {
			return null;
		}
		final Book book = new Book(file);
		if (!plugin.readMetaInfo(book)) {
			return null;
		}
		if (book.myTitle == null || book.myTitle.trim().length() == 0) {
			final String name = file.getShortName();
			final int dot = name.lastIndexOf('.');
			book.myTitle = dot > 0 ? name.substring(0, dot) : name;
		}
		final BooksDatabase database = BooksDatabase.Instance();
		if (database != null) {
			book.myId = database.getOrCreateBookId(file.getPath(), book.myTitle);
		}
		return book;
	}

	private Book(ZLFile file) {
		File = file;
	}

	public long getId() {
		return myId;
	}

	public String getTitle() {
		return myTitle;
	}

	public void setTitle(String title) {
		myTitle = title != null ? title.trim() : null;
	}

	public String getLanguage() {
		return myLanguage;
	}

	public void setLanguage(String language) {
		myLanguage = language;
	}

	public List<Author> authors() {
		return Collections.unmodifiableList(myAuthors);
	}

	public void addAuthor(String name) {
		if (name != null && name.trim().length() > 0) {
			// Here the sort key is the whole name; the engine's Book uses the name's last word.
			myAuthors.add(new Author(name.trim(), name.trim()));
		}
	}

	/** Records the book in the library's list of books. */
	public void insertIntoBookList() {
		final BooksDatabase database = BooksDatabase.Instance();
		if (database != null && myId != -1) {
			database.addToBookList(myId);
		}
	}
}
