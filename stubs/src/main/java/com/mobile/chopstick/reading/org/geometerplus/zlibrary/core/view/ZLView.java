package com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.view;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * Stand-in for the reader engine's view: what the reader shows, drawn by the widget attached
 * to it.
 */
public abstract class ZLView {
	private volatile ZLViewWidget myWidget;

	public void setWidget(ZLViewWidget widget) {
		myWidget = widget;
	}

	public ZLViewWidget getWidget() {
		return myWidget;
	}

	/** Where the current selection starts, or null when nothing is selected. */
	public abstract ZLTextPosition getSelectionStartPosition();

	/** Redraws the page, so changed options, selections and notes show. */
	public void refreshCanvas() {
		final ZLViewWidget widget = myWidget;
		if (widget != null) {
			widget.repaint();
		}
	}
}
