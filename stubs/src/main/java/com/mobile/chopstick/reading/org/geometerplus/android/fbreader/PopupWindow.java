package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for the reader engine's in-page panel: a row of controls laid over the reading
 * screen, at its bottom or floating in its middle, hidden until shown.
 */
public class PopupWindow extends LinearLayout {
	public static enum Location {
		Bottom,
		Floating
	}

	public PopupWindow(FBReader activity, RelativeLayout root, Location location, boolean fillWidth) {
		super(activity);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.argb(0xDD, 0x33, 0x33, 0x33));
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				fillWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(location == Location.Bottom
				? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.CENTER_VERTICAL);
		setVisibility(GONE);
		root.addView(this, params);
	}
}
