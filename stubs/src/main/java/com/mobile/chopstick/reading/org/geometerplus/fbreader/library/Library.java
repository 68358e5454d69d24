package com.mobile.chopstick.reading.org.geometerplus.fbreader.library;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.FormatPlugin;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.PluginCollection;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem.ZLFile;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * Stand-in for the reader engine's library; here only the cover lookup.
 */
public final class Library {
	private Library() {
	}

	/** The book's cover image, or null when it has none. */
	public static ZLImage getCover(ZLFile file) {
		if (file == null) {
			return null;
		}
		final FormatPlugin plugin = PluginCollection.Instance().getPlugin(file);
		return plugin != null ? plugin.readCover(file) : null;
	}
}
