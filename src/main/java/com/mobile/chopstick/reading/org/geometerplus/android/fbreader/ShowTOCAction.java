/*
 * Reader action that opens TOCActivity, and it is offered only when there is a contents tree to
 * show.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

class ShowTOCAction extends RunActivityAction {
	ShowTOCAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader, TOCActivity.class);
	}

	@Override
	public boolean isVisible() {
		// Visible only with a loaded model whose contents tree has at least one child.
		return Reader.Model != null && Reader.Model.TOCTree.hasChildren();
	}
}
