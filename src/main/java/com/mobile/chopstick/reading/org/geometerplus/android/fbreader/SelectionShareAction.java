/*
 * For a logged-in user, passes the selected text, the book title and the paragraph and element
 * index of the selection start to WriteEndorseActivity in "share" mode. Anyone else is sent to the
 * login screen with a toast. The selection is cleared either way.
 */
package com.mobile.chopstick.reading.org.geometerplus.android.fbreader;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.LoginActivity;
import com.mobile.chopstick.portal.database.SharedPreference;
import com.mobile.chopstick.portal.util.UIUtil;
import com.mobile.chopstick.reading.org.geometerplus.fbreader.fbreader.FBReaderApp;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.application.ZLApplication;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.core.view.ZLView;
import com.mobile.chopstick.reading.org.geometerplus.zlibrary.text.view.ZLTextPosition;

public class SelectionShareAction extends FBAndroidAction {
	SelectionShareAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	@Override
	public void run() {
		if (SharedPreference.isHasLogin(BaseActivity)) {
			//获取选中文字
			String txt = Reader.getTextView().getSelectedText();
			//获取书籍名称
			String resourceName = Reader.Model.Book.getTitle();
			//获取段落
			ZLView view = ZLApplication.Instance().getCurrentView();
			// Only the start of the selection locates the quote, so its paragraph and element
			// index are sent along with the text.
			ZLTextPosition textPosition = view.getSelectionStartPosition();
			int paragraphIndex = textPosition.getParagraphIndex();
			int elementIndex=textPosition.getElementIndex();
			WriteEndorseActivity.show(BaseActivity,txt,resourceName,paragraphIndex,elementIndex,"share");
			
		} else {
			LoginActivity.show(BaseActivity);
			UIUtil.showToast(BaseActivity, R.string.share_no_login);
		}
		//退出选中状态
		Reader.getTextView().clearSelection();
	}
	
}
