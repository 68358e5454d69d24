/*
 * Builds the floating toolbar shown over a text selection and keeps it clear of the selected
 * lines. createControlPanel must run first, because move does nothing while the window is still
 * null.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mobile.chopstick.R;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

class SelectionPopup extends ButtonsPopupPanel {
	final static String ID =  "SelectionPopup"; 

	SelectionPopup(FBReaderApp fbReader) {
		super(fbReader);
	}

	@Override
	public String getId() {
		return ID;
	}	

	public void createControlPanel(FBReader activity, RelativeLayout root, PopupWindow.Location location) {
		// The window and its four buttons (share, save, translate, close) are created only once;
		// later calls reuse them.
		if (myWindow == null) {
			myWindow = new PopupWindow(activity, root, location, false);

			addButton("selectionShare", true, R.drawable.selection_share);//分享
			addButton("selectionCopyToClipboard", true, R.drawable.selection_copy);//保存
			addButton("selectionTranslate", true, R.drawable.selection_translate);//翻译
			addButton("selectionClear", true, R.drawable.selection_close);//取消
		}
		
	}


	public void move(int selectionStartY, int selectionEndY) {
		if (myWindow != null) { 
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			int verticalPosition = RelativeLayout.CENTER_VERTICAL;
			final int windowHeight = ((View) myWindow.getParent()).getHeight();
			final int topSpace = selectionStartY;
			final int bottomSpace = windowHeight - selectionEndY;
			// The toolbar goes to the side with more free space if it fits with 20 pixels to
			// spare; otherwise it stays centered. For example, with a parent 1000 high, a
			// selection from 300 to 500 and a toolbar 100 high, bottomSpace 500 beats topSpace 300
			// and 500 > 120, so the toolbar is aligned to the bottom.
			if (bottomSpace > topSpace) {
				if (bottomSpace > myWindow.getHeight() + 20) {
					verticalPosition = RelativeLayout.ALIGN_PARENT_BOTTOM;
				}
			} else {
				if (topSpace > myWindow.getHeight() + 20) {
					verticalPosition = RelativeLayout.ALIGN_PARENT_TOP;
				}
			}
			layoutParams.addRule(verticalPosition);

			myWindow.setLayoutParams(layoutParams);         
		}
	}

}
