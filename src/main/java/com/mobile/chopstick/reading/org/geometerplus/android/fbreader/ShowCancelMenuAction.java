/*
 * Handles the reader's cancel key. Outside the book text view it returns to that view. In it, a
 * single cancel action closes the window, and two or more open CancelActivity listing them.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import android.content.Intent;

import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;

import java.util.List;

class ShowCancelMenuAction extends FBAndroidAction {
	ShowCancelMenuAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public void run() {
		if(Reader.getCurrentView() != Reader.BookTextView){
			Reader.showBookTextView();
		} else {
			final List<FBReaderApp.CancelActionDescription> descriptionList =
				Reader.getCancelActionsList();
			if (descriptionList.size() == 1) {
				Reader.closeWindow();
			} else {
			    // Extras are listSize plus titleN and summaryN for N from 0, so 3 actions give
			    // title0 to title2; request code 2 marks the result that comes back to the base
			    // activity.
			    Intent intent = new Intent();
		        intent.setClass(BaseActivity, CancelActivity.class);
		        intent.putExtra("listSize", descriptionList.size());
		        int index = 0;
		        for (FBReaderApp.CancelActionDescription description : descriptionList) {
		            intent.putExtra("title" + index, description.Title);
		            intent.putExtra("summary" + index, description.Summary);
		            index++;
		        }
		        BaseActivity.startActivityForResult(intent, 2);
			}
		}
	}
}
