package com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * Stand-in for the reader engine's action base: an action on the reader application.
 */
public abstract class FBAction extends ZLApplication.ZLAction {
	protected final FBReaderApp Reader;

	public FBAction(FBReaderApp fbreader) {
		Reader = fbreader;
	}
}
