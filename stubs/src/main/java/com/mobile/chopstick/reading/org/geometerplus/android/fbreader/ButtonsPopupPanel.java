package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Stand-in for the reader engine's panel of buttons: each button runs the reader action
 * registered under its id; a closing button also hides the panel.
 */
abstract class ButtonsPopupPanel {
	protected PopupWindow myWindow;
	private final FBReaderApp myReader;

	ButtonsPopupPanel(FBReaderApp fbReader) {
		myReader = fbReader;
	}

	public abstract String getId();

	public abstract void createControlPanel(FBReader activity, RelativeLayout root, PopupWindow.Location location);

	protected FBReaderApp getReader() {
		return myReader;
	}

	protected void addButton(final String actionId, final boolean isCloseButton, int drawableId) {
		final ImageButton button = new ImageButton(myWindow.getContext());
		button.setImageResource(drawableId);
		button.setContentDescription(actionId);
		button.setTag(actionId);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myReader.runAction(actionId);
				if (isCloseButton) {
					hide_();
				}
			}
		});
		myWindow.addView(button);
	}

	public boolean isShown() {
		return myWindow != null && myWindow.getVisibility() == View.VISIBLE;
	}

	protected void show_() {
		if (myWindow != null) {
			myWindow.setVisibility(View.VISIBLE);
		}
	}

	protected void hide_() {
		if (myWindow != null) {
			myWindow.setVisibility(View.GONE);
		}
	}
}
