package com.mobile.chopstick.reading.org.geometerplus.fbreader.bookmodel;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.FormatPlugin;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.PluginCollection;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the reader engine's book model: the book's text as numbered paragraphs, in
 * reading order, and its table of contents.
 */
public final class BookModel {
	public final Book Book;
	public final TOCTree TOCTree = new TOCTree();
	public final List<String> Paragraphs = new ArrayList<String>();

	/** The model of the book, or null when its file cannot be read. */
	public static BookModel createModel(Book book) {
		final FormatPlugin plugin = PluginCollection.Instance().getPlugin(book.File);
		if (plugin == null) {
			return null;
		}
		final BookModel model = new BookModel(book);
		return plugin.readModel(model) ? model : null;
	}

	private BookModel(Book book) {
		Book = book;
	}
}
