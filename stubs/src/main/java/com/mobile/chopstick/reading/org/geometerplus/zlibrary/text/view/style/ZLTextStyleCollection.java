package com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.style;

/**
 * Stand-in for the reader engine's style collection; only the base style exists here.
 */
public final class ZLTextStyleCollection {
	private static ZLTextStyleCollection ourInstance;

	public static synchronized ZLTextStyleCollection Instance() {
		if (ourInstance == null) {
			ourInstance = new ZLTextStyleCollection();
		}
		return ourInstance;
	}

	private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();

	private ZLTextStyleCollection() {
	}

	public ZLTextBaseStyle getBaseStyle() {
		return myBaseStyle;
	}
}
