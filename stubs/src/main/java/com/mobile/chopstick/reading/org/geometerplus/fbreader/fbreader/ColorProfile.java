package com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options.ZLStringOption;

/**
 * Stand-in for the reader engine's colour profile; here only the wallpaper, an asset path such as
 * "wallpapers/wood.jpg", or "" for a plain page.
 */
public final class ColorProfile {
	public final ZLStringOption WallpaperOption;

	ColorProfile(String name) {
		WallpaperOption = new ZLStringOption("Colors", name + ":Wallpaper", "");
	}
}
