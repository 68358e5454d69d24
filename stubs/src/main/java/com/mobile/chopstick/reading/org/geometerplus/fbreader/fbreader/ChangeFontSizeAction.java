package com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

/**
 * Stand-in for the reader engine's font size step: adds the delta to the base font size, within
 * its limits, and repaints.
 */
public class ChangeFontSizeAction extends FBAction {
	private final int myDelta;

	public ChangeFontSizeAction(FBReaderApp fbreader, int delta) {
		super(fbreader);
		myDelta = delta;
	}

	@Override
	public void run() {
		final ZLIntegerRangeOption option =
				ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
		option.setValue(option.getValue() + myDelta);
		Reader.getTextView().refreshCanvas();
	}
}
