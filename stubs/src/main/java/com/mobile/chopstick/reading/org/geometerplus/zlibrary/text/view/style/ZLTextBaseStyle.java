package com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.style;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

/**
 * Stand-in for the reader engine's base text style: the font size (in sp) all text derives from.
 */
public class ZLTextBaseStyle {
	public final ZLIntegerRangeOption FontSizeOption =
			new ZLIntegerRangeOption("Style", "Base:fontSize", 12, 32, 18);
}
