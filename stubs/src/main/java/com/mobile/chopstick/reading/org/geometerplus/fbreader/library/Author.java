package com.mobile.chopstick.reading.org.geometerplus.fbreader.library;

/**
 * Stand-in for the reader engine's book author.
 */
public final class Author {
	public final String DisplayName;
	public final String SortKey;

	public Author(String displayName, String sortKey) {
		DisplayName = displayName;
		SortKey = sortKey;
	}
}
