package com.mobile.chopstick.reading.org.geometerplus.fbreader.formats;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.formats.oeb.OEBPlugin;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.filesystem.ZLFile;

/**
 * Stand-in for the reader engine's plugin collection; EPUB is the one format supported.
 */
public final class PluginCollection {
	private static final PluginCollection ourInstance = new PluginCollection();

	public static PluginCollection Instance() {
		return ourInstance;
	}

	/**
	 * Only EPUB is read here; the engine's own plugin collection also reads other formats, such as
	 * FB2.
	 */
	private final FormatPlugin[] myPlugins = { new OEBPlugin() };

	private PluginCollection() {
	}

	/** The plugin reading the file, or null when its format is not supported. */
	public FormatPlugin getPlugin(ZLFile file) {
		if (file == null) {
			return null;
		}
		for (FormatPlugin plugin : myPlugins) {
			if (plugin.acceptsFile(file)) {
				return plugin;
			}
		}
		return null;
	}
}
