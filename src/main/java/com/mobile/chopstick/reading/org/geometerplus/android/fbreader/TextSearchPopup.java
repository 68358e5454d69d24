/*
 * Popup panel for text search with find-previous, close and find-next buttons. Hiding it first
 * clears the find results from the text view, then hides the panel, so no search marks stay on
 * screen.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.widget.RelativeLayout;

import com.mobile.chopstick.R;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

final class TextSearchPopup extends ButtonsPopupPanel {
	final static String ID = "TextSearchPopup";

	TextSearchPopup(FBReaderApp fbReader) {
		super(fbReader);
	}

	public String getId() {
		return ID;
	}

	@Override
	protected void hide_() {
		getReader().getTextView().clearFindResults();
		super.hide_();
	}

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root, PopupWindow.Location location) {
		// The window is created only once; later calls keep the existing window and its buttons.
		if (myWindow != null) {
			return;
		}
		myWindow = new PopupWindow(activity, root, location, false);
		// Each button is named by the reader action it runs, shown with its own icon.
		addButton("findPrevious", false, R.drawable.text_search_previous);
		addButton("clearFindResults", true, R.drawable.text_search_close);
		addButton("findNext", false, R.drawable.text_search_next);
	}
}
