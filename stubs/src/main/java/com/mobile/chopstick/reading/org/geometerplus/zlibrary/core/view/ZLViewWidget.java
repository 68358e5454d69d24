package com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.view;

/**
 * Stand-in for the reader engine's link from a view to the widget that shows it on screen.
 */
public interface ZLViewWidget {
	/** Redraws the view's content; may be called from any thread. */
	void repaint();

	/** Brings the given paragraph to the top of the screen. */
	void scrollToParagraph(int paragraphIndex);
}
