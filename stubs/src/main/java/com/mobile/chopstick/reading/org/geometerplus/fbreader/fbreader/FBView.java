package com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.ZLTextView;

/**
 * Stand-in for the reader engine's book text view: the text view drawn on the reader's wallpaper.
 */
public class FBView extends ZLTextView {
	private final FBReaderApp myReader;

	FBView(FBReaderApp reader) {
		myReader = reader;
	}

	@Override
	public String getWallpaper() {
		return myReader.getColorProfile().WallpaperOption.getValue();
	}
}
