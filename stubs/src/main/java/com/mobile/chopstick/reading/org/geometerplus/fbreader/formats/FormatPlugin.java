package com.mobile.chopstick.reading.org.geometerplus.fbreader.formats;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.bookmodel.BookModel;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.library.Book;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem.ZLFile;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * Stand-in for the reader engine's format plugin: reads one book format.
 */
public abstract class FormatPlugin {
	public abstract boolean acceptsFile(ZLFile file);

	public abstract boolean readMetaInfo(Book book);

	public abstract boolean readModel(BookModel model);

	public abstract ZLImage readCover(ZLFile file);
}
