/*
 * Sends the selected text, together with the stored account mail, to TransparentEndorsesActivity
 * for a logged-in user, or opens login with a toast otherwise. The selection is cleared
 * afterwards.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.LoginActivity;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBView;

public class SelectionTranslateAction extends FBAndroidAction {
	SelectionTranslateAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public void run() {
		// The view is fetched once, so the same instance supplies the text and is cleared at the
		// end.
		final FBView fbview = Reader.getTextView();
		if (SharedPreference.isHasLogin(BaseActivity)) {
			String selectionTxt = fbview.getSelectedText();
			TransparentEndorsesActivity.show(BaseActivity,
					SharedPreference.getMail(BaseActivity), selectionTxt);
		} else {
			LoginActivity.show(BaseActivity);
			UIUtil.showToast(BaseActivity, R.string.keysearch_no_login);
		}
		fbview.clearSelection();
	}
}
